/*
 * Builds an avatar URL from an icon path by inserting "_100" before its last extension, behind a
 * fixed host and "api".
 */
package com.elvator.haoyoujied.util;

import java.io.File;

public class URIUtils {

	/**
	 * The icon must contain a '.', or substring throws.
	 */
	public static String getHeadUrl(String icon) {
		return new StringBuilder().append("http://avatar-server.example")
				.append(File.separator).append("api")
				.append(icon.substring(0, icon.lastIndexOf(".")))
				.append("_100")
				.append(icon.substring(icon.lastIndexOf("."))).toString();
	}
}

package com.elvator.haoyoujied.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The md5 of a file, which chat sends with a picture or voice file so the receiver can check it. */
public class Md5 {
	/** Lower-case hex md5 of the file at the path, or null when it cannot be read. */
	public static String md5sum(String filename) {
		InputStream in = null;
		try {
			in = new FileInputStream(filename);
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				md.update(buf, 0, n);
			}
			return MD5Util.toHex(md.digest());
		} catch (IOException e) {
			Log.e(e.getMessage());
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}

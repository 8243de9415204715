package com.elvator.haoyoujied.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** The 32-character md5 of a text: passwords as the server takes them, names of cached images. */
public class MD5Util {
	public static String getEncryptStringBy32(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return toHex(md.digest(s.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	static String toHex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		}
		return sb.toString();
	}
}

package com.elvator.haoyoujied.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

/**
 * DES (CBC, PKCS5 padding, the key's 8 bytes as key and IV) for what the app keeps on the phone:
 * the saved login and the chat texts. The cipher text is Base64.
 */
public class DesUtils {
	public static String encryptDES(String text, String key) {
		if (text == null) {
			return null;
		}
		try {
			return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes("UTF-8")),
					Base64.NO_WRAP);
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		}
	}

	/** The text back, or null when the data was not made with this key. */
	public static String decryptDES(String data, String key) {
		if (data == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(data, Base64.NO_WRAP)),
					"UTF-8");
		} catch (Exception e) {
			Log.e(e.getMessage());
			return null;
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] k = key.getBytes("UTF-8");
		Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
				new IvParameterSpec(k, 0, 8));
		return c;
	}
}

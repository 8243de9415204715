package com.elvator.haoyoujied.util;

import java.io.File;

import android.content.Context;

/** Downloaded pictures kept on the phone, one file per url (named by the url's md5). */
public class FileCache {
	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}

	public File getFile(String url) {
		return new File(cacheDir, MD5Util.getEncryptStringBy32(url));
	}

	public void clear() {
		File[] files = cacheDir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			f.delete();
		}
	}
}

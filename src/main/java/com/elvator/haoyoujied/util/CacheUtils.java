package com.elvator.haoyoujied.util;

import com.elvator.haoyoujie.bean.JsonCache;
import com.elvator.haoyoujie.control.ZujiLocation;
import com.elvator.haoyoujie.db.JsonCacheDao;

/** The last answer for a request, kept in the local database so a list can show it offline. */
public class CacheUtils {
	/** The answer kept for the url, or null. */
	public static String getCacheData(String url) {
		JsonCache cache = new JsonCacheDao(ZujiLocation.getInstance()).find(url);
		return cache == null ? null : cache.getJson();
	}

	/** Keeps json as the answer for the url, replacing an older one. */
	public static void modifyCache(String url, String json) {
		JsonCache cache = new JsonCache();
		cache.setUrl(url);
		cache.setJson(json);
		new JsonCacheDao(ZujiLocation.getInstance()).addOrUpdate(cache);
	}
}

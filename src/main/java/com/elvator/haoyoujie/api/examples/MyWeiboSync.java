package com.elvator.haoyoujie.api.examples;

import com.elvator.haoyoujie.api.examples.QWeiboType.ResultType;

/**
 * The app's own synchronous server calls on top of QWeiboSyncApi, answering in JSON.
 */
public class MyWeiboSync extends QWeiboSyncApi {

	/** Another user's profile (data: head, nick, …) by uid. */
	public String getOtherInfoByUid(String token, String uid) {
		// Always asks for the JSON form of the answer.
		return getUserInfoByUid(ResultType.ResultType_Json, token, uid);
	}
}

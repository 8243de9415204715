/*
 * Wraps the app's HTTP API as a set of methods that each send one request and return the raw
 * response body as a String, leaving parsing to the caller. All but two methods build a fresh
 * WeiboRequest and pass it a URL, an HTTP verb, an optional OauthKey, a Parameter list, an
 * optional list of BasicNameValuePair form fields and an optional file list, in that argument
 * order. The two exceptions are the OAuth request-token call, which supplies an OauthKey, and one
 * user lookup that goes through the Weibo SDK singleton instead of WeiboRequest. Methods that take
 * a ResultType turn Xml into "xml" and Json into "json" for the format field, and return "" for
 * any other value before any request is built. An exception thrown by the request call is caught
 * and printed or logged, so a failed request gives null rather than an exception. Several methods
 * read the session token, and one also the uid, from the UserData singleton at call time, so that
 * singleton must already hold them.
 */
package com.elvator.haoyoujie.api.examples;

import android.content.Context;
import android.text.TextUtils;

import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboParameters;
import com.elvator.haoyoujie.api.OauthKey;
import com.elvator.haoyoujie.api.Parameter;
import com.elvator.haoyoujie.api.WeiboRequest;
import com.elvator.haoyoujie.api.examples.QWeiboType.ResultType;
import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.gps.MLocation;
import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.message.BasicNameValuePair;

/**
 * The Class QWeiboSyncApi.
 */
public class QWeiboSyncApi {
	
	/** random. */
	private Random random = new Random();
	
	/**
	 * Instantiates a new q weibo sync api.
	 */
	public QWeiboSyncApi() {

	}
	
	/**
	 * 
	 * @param strConsumerKey
	 * @param strConsumerSecret
	 * @return
	 */
	public String getRequestToken(String strConsumerKey,
			String strConsumerSecret) {
		// Asks an OAuth endpoint for a request token. This is the only method here that passes a
		// non-null OauthKey as the third syncRequest argument, so the consumer key and secret
		// travel inside that object instead of the parameter list.
		String url = "http://open.t.qq.com/cgi-bin/request_token";

		// The list stays empty. The request carries no query fields of its own, only what
		// WeiboRequest derives from the OauthKey.
		List<Parameter> parameters = new ArrayList<Parameter>();

		// The key and secret are copied from the arguments with no check for null or empty values.
		// callbackUrl is explicitly set to null.
		OauthKey oauthKey = new OauthKey();
		oauthKey.customKey = strConsumerKey;
		oauthKey.customSecrect = strConsumerSecret;
		oauthKey.callbackUrl = null;
		
		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", oauthKey, parameters, null,null);
			
		} catch (Exception e) {
			// A failed request is printed and then swallowed, so res keeps its initial null.
			// Callers must treat a null return as "no response" rather than expecting an
			// exception.
			e.printStackTrace();
		}
		return res;

	}
	
	/**
	 * 
	 * @param resultType
	 * @param token
	 * @param uid
	 * @return
	 */
	public String getUserInfoByUid(ResultType resultType, String token,
			String uid) {
		// strFormat is only overwritten by the branches below. A null ResultType fails both ==
		// tests and reaches the else branch, so it returns "". The caller can therefore tell a
		// rejected format ("") apart from a failed request (null).
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/user/other_info";
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		// GET requests carry format, token and uid as Parameter entries in the fourth syncRequest
		// argument. The form-field and file arguments are both null.
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("uid", uid));

	
		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	
	//登录后获取朋友圈消息
	/**
	 * Gets the home msg.
	 * @return the home msg
	 */
	public String getHomeMsg(String token, ResultType resultType,String time,String nReqNum) {
		// Fetches the signed-in user's home timeline one page at a time, with the page anchored by
		// the time argument.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/statuses/home_timeline";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("pageflag","0"));
		// nReqNum is already a String, so String.valueOf returns it unchanged. When nReqNum is
		// null, the Object overload returns the four-letter text "null", and that text is sent as
		// reqnum.
		parameters.add(new Parameter("reqnum",String.valueOf(nReqNum)));
		parameters.add(new Parameter("pagetime",time));
		// Only format, token, reqnum and pagetime depend on the arguments. pageflag, f, type and
		// contenttype are the fixed literals "0", "1", "0" and "0".
		parameters.add(new Parameter("f","1"));
		parameters.add(new Parameter("type","0"));
		parameters.add(new Parameter("contenttype","0"));

	
		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	
	//根据id 和 类型 获取回复信息
	
	/**
	 * Getre_list.
	 * @return the string
	 */
	public String getre_list(String token, String page_time, String twitterId, ResultType resultType,String rootid) {
		// Fetches replies for one post. twitterId and rootid are both sent as given, and nothing
		// here checks that they refer to the same thread.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/t/re_list";

		
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("pagetime", page_time));
		parameters.add(new Parameter("twitterId", twitterId));
		parameters.add(new Parameter("rootid", rootid));
		// The page size is fixed at 10 and pageflag is fixed at "0", so callers control only the
		// pagetime anchor.
		parameters.add(new Parameter("reqnum", "10"));
		parameters.add(new Parameter("pageflag", "0"));
		parameters.add(new Parameter("flag", "1"));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	

	/**
	 * 
	 * @param resultType
	 * @param token
	 * @param name
	 * @return
	 */
	public String getUserInfoByName(ResultType resultType, String token,
			String name, String lng, String lat, String uid) {
		// Calls the same endpoint as getUserInfoByUid, but lets the caller identify the user by
		// name or uid and attach a position.
		String strFormat = "";  
		String url = "http://open.haoyoujie.com/api/user/other_info";
		
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		// name takes priority over uid. With name "bob" and uid "42", only name=bob is sent. With
		// name null, uid is sent even if uid is null too.
		if (name != null)
			parameters.add(new Parameter("name", name));
		else
			parameters.add(new Parameter("uid", uid));
		// lng and lat are added independently when non-null. A caller that supplies only one of
		// them sends that one alone.
		if (lng != null) 
			parameters.add(new Parameter("lng", lng));
		if (lat != null) 
			parameters.add(new Parameter("lat", lat));

		
		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * title:得到用户常去的地方。
	 * @param token
	 * @param uid
	 * @return
	 */
	public String getUserfulAddress(String token,String uid){
		// Sends a POST whose data is entirely in the form fields. The Parameter list passed as the
		// fourth argument stays empty, and no format field is sent.
		String url = "http://open.haoyoujie.com/api/place/getUsefulAddresses";
		List<Parameter> parameters = new ArrayList<Parameter>();
		List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
		pa_post.add(new BasicNameValuePair("token", token));
		pa_post.add(new BasicNameValuePair("uid", uid));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			// sync request
			res = request.syncRequest(url, "POST", null, parameters, pa_post,null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	
	}

	/**
	 * title:加好友
	 * @param token
	 * @param id
	 * @param resultType
	 * @param groupid
	 * @return
	 */
	public String addFav(String token,String id, ResultType resultType,String groupid) {
		
		// Adds a friend through a POST. Here format goes into the form fields instead of the query
		// list, unlike the GET methods.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/friends/add";
		List<Parameter> parameters = new ArrayList<Parameter>();
		List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		pa_post.add(new BasicNameValuePair("format", strFormat));
		pa_post.add(new BasicNameValuePair("token", token));
		// clientip is always the loopback literal, whatever device sends the request. The id
		// argument is posted under "ids" exactly as given, so a caller that passes several ids
		// must join them itself.
		pa_post.add(new BasicNameValuePair("clientip", "127.0.0.1"));
		pa_post.add(new BasicNameValuePair("ids", id));
		pa_post.add(new BasicNameValuePair("groupid", groupid));


		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			// sync request
			res = request.syncRequest(url, "POST", null, parameters, pa_post,null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}
	/**
	 * title:删除好友
	 * @param resultType
	 * @return
	 */
	public String delFav(String token,String uid, ResultType resultType,String groupid) {
		
		// Deletes a friend through a GET with query parameters, unlike its POST counterpart
		// addFav. uid and groupid are sent even when null.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/friends/del";
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("uid", uid));
		parameters.add(new Parameter("groupid", groupid));
		

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
		
	}
	
	
	//获取我的兴趣分类
	public String Get_Interest(String token,String page,String pagesize){
		// Fetches the user's interest categories through a POST. page and pagesize are passed
		// through as strings without validation.
		String url = "http://open.haoyoujie.com/api/interest/getInterests";
		List<Parameter> pa = new ArrayList<Parameter>();
		List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
		String httpMethod = "POST";

		pa_post.add(new BasicNameValuePair("token", token));
		pa_post.add(new BasicNameValuePair("pagesize", pagesize));
		pa_post.add(new BasicNameValuePair("page", page));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			// sync request
			res = request.syncRequest(url, httpMethod, null, pa, pa_post,null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Prints the body to standard output with an "sx:" prefix before returning it. After a
		// failed request this prints "sx:null".
		System.out.println("sx:"+res);

		return res;
	}
	
	
	//获取兴趣下面的用户
		public String Get_Interest_User(String token, String page,String keyword) {
			// Searches users under an interest keyword with a fixed page size of 24. Only page and
			// keyword vary with the arguments.
			String url = "http://open.haoyoujie.com/api/search/interest_group_v2";
			List<Parameter> pa = new ArrayList<Parameter>();
			String httpMethod = "GET";

			pa.add(new Parameter("token", token));
			try {
				// The keyword is URL-encoded here, before it enters the Parameter. If the UTF-8
				// lookup failed, keyword would be left out and the request would still be sent. A
				// null keyword makes encode throw a NullPointerException; the catch does not
				// handle it, so it reaches the caller.
				pa.add(new Parameter("keyword", URLEncoder.encode(keyword,
						"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			pa.add(new Parameter("pagesize", "24"));
			pa.add(new Parameter("page", page));

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, pa, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//获取最近访客
		public String Get_Vistors(String startIndex,String reqnum,String uid){
			// Lists recent visitors for a uid. No token is sent, so the request depends only on
			// uid, start and reqnum.
			String url = "http://open.haoyoujie.com/api/friends/Visitors";
			List<Parameter> pa = new ArrayList<Parameter>();
			String httpMethod = "GET";

			pa.add(new Parameter("uid", uid));
			pa.add(new Parameter("start", startIndex));
			pa.add(new Parameter("reqnum", reqnum));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//获得消息详细内容
		public String Get_MessDetail(String id){
			// Fetches one private message by id. The token comes from the UserData singleton
			// rather than an argument, so it reflects whatever session is stored when the call
			// runs.
			String url = "http://open.haoyoujie.com/api/private/getinfo";
			List<Parameter> pa = new ArrayList<Parameter>();
			List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			pa_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
			pa_post.add(new BasicNameValuePair("id", id));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, pa, pa_post,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//删除消息
		public String Del_PriMsg(String token,String id){
			// Deletes a private message with a POST, using the caller's token rather than the
			// singleton's.
			String url = "http://open.haoyoujie.com/api/private/del";
			List<Parameter> pa = new ArrayList<Parameter>();
			List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			pa_post.add(new BasicNameValuePair("token", token));
			pa_post.add(new BasicNameValuePair("id", id));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, pa, pa_post,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		/**
		 * Removes visitors in one POST. nameList is sent verbatim as a single "namelist" field, so
		 * the caller owns its separator format. The token is read from UserData.
		 */
		public String Del_Vistors(String nameList){
			String url = "http://open.haoyoujie.com/api/friends/visitors_del_v2";
			List<Parameter> pa = new ArrayList<Parameter>();
			List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			pa_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
			pa_post.add(new BasicNameValuePair("namelist", nameList));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, pa, pa_post,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//拒绝好友请求
		public String Refuse_Fri(String token,String uid){
			// Rejects a pending friend request through a GET that carries only uid and token.
			String url = "http://open.haoyoujie.com/api/friends/Refuse";
			ArrayList<Parameter> pa = new ArrayList<Parameter>();
			pa.add(new Parameter("uid", uid));
			pa.add(new Parameter("token", token));

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//删除同步
		public String del_Sync(String token,String uid,String platform){
			// Removes a third-party account binding for the given platform through a GET.
			String url = "http://open.haoyoujie.com/api/user/delSync";
			ArrayList<Parameter> pa = new ArrayList<Parameter>();
			pa.add(new Parameter("uid", uid));
			pa.add(new Parameter("token", token));
			pa.add(new Parameter("platform", platform));

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//设置同步
		public String set_Sync(String name,String platform,String oauth_token,String oauth_token_secret,String oauth_verifier,
				String access_token,String remind_in,String bindname,String openid,String uid,String uname,String token){
			// Stores a third-party binding. name, platform, token, bindname, openid and uid are
			// always appended, even when null. The five OAuth-style fields and uname are added
			// only when non-null. Example: a caller with only access_token and openid sends
			// oauth_token, oauth_token_secret, oauth_verifier, remind_in and uname not at all.
			String url = "http://open.haoyoujie.com/api/user/setSync";
			ArrayList<Parameter> pa = new ArrayList<Parameter>();
			pa.add(new Parameter("name", name));
			pa.add(new Parameter("platform", platform));
			pa.add(new Parameter("token", token));
			if(oauth_token != null)
				pa.add(new Parameter("oauth_token", oauth_token));
			if(oauth_token_secret != null)
				pa.add(new Parameter("oauth_token_secret", oauth_token_secret));
			if(oauth_verifier != null)
				pa.add(new Parameter("oauth_verifier", oauth_verifier));
			if(access_token != null)
				pa.add(new Parameter("access_token", access_token));
			if(remind_in != null)
				pa.add(new Parameter("remind_in", remind_in));
			pa.add(new Parameter("bindname", bindname));
			pa.add(new Parameter("openid", openid));
			pa.add(new Parameter("uid", uid));
			if(uname != null)
				pa.add(new Parameter("uname", uname));

			

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		//得到绑定的QQ及新浪微博信息
		public String Get_Sync(String uid){
			// Fetches existing third-party bindings for uid through a POST. The token comes from
			// UserData, not from an argument.
			String url = "http://open.haoyoujie.com/api/user/GetSync";
			List<Parameter> pa = new ArrayList<Parameter>();
			List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
			
			pa_post.add(new BasicNameValuePair("uid", uid));
			pa_post.add(new BasicNameValuePair("token", UserData.getInstance().token));

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "POST", null, pa, pa_post,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;

		}
		
		
		
		/**
		 * 获得某人的兴趣标签
		 * @param token
		 * @param name
		 * @return
		 */
		public String get_tag_by_user(String token,String name){
			// Fetches a user's interest tags, always the first 20 (start 0, reqnum 20). Unlike
			// add_tag, name is not URL-encoded before sending.
			String url = "http://open.haoyoujie.com/api/interest/getInterest";
			List<Parameter> pa = new ArrayList<Parameter>();
			
			pa.add(new Parameter("name", name));
			pa.add(new Parameter("token", token));
			pa.add(new Parameter("reqnum", "20"));
			pa.add(new Parameter("start", "0"));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//添加标签
		public String add_tag(String token,String tag){
			String url = "http://open.haoyoujie.com/api/interest/add";
			List<Parameter> pa = new ArrayList<Parameter>();
			
			// The tag text is URL-encoded before it is wrapped. On an encoding failure the request
			// still goes out, carrying only the token. A null tag throws from encode to the
			// caller, because only UnsupportedEncodingException is caught.
			try {
				pa.add(new Parameter("tag", URLEncoder.encode(tag, "UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			pa.add(new Parameter("token", token));
			
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//删除标签
		public String del_tag(String token,String t_id){
			// Deletes a tag by id. The t_id argument is sent under the key "tagid".
			String url = "http://open.haoyoujie.com/api/interest/del";
			List<Parameter> pa = new ArrayList<Parameter>();
			
			pa.add(new Parameter("tagid", t_id));
			pa.add(new Parameter("token", token));
			
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, pa, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		/**
		 * 更新头像信息
		 * @param token
		 * @param pic
		 * @return
		 */
		public String Head_Update(String token,String pic){
			// Uploads a new avatar. The pic string goes in a separate files list passed as the
			// sixth syncRequest argument. Format and token travel as form fields.
			String url = "http://open.haoyoujie.com/api/user/update_head";
			
			List<Parameter> files = new ArrayList<Parameter>();
			files.add(new Parameter("pic", pic));	
			
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			parameters_post.add(new BasicNameValuePair("format", "json"));
			parameters_post.add(new BasicNameValuePair("token", token));
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, parameters, parameters_post,files);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}
		//设置单个头像
		public String ADD_Pic(String token,String pic){
			// Same request shape as Head_Update: a files list holding "pic", plus format and token
			// form fields. Only the endpoint differs.
			String url = "http://open.haoyoujie.com/api/user/update_pic";
			
			List<Parameter> files = new ArrayList<Parameter>();
			files.add(new Parameter("pic", pic));	
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			parameters_post.add(new BasicNameValuePair("format", "json"));
			parameters_post.add(new BasicNameValuePair("token", token));
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, parameters, parameters_post,files);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}
		//删除头像
				public String Head_Delete(String token,String id){
					// Deletes an album picture through a GET, sending the id argument under the
					// key "aid".
					String url = "http://open.haoyoujie.com/api/user/delalbum";
					List<Parameter> pa = new ArrayList<Parameter>();
					
					pa.add(new Parameter("token", token));
					pa.add(new Parameter("aid", id));
					
					
					String res = null;
					WeiboRequest request = new WeiboRequest();
					try {
						// sync request
						res = request.syncRequest(url, "GET", null, pa, null,null);

					} catch (Exception e) {
						e.printStackTrace();
					}

					return res;
				}
		
	    //发布微博
		public String publishMsg(String token, String content,String pic, String mpid ,
				ResultType resultType ,String lng, String lat,int hide) {
			
			List<Parameter> files = new ArrayList<Parameter>();
			
			
			String httpMethod = "POST";
			String url;
			// The endpoint depends on pic. A null, empty or whitespace-only pic (e.g. "  ", which
			// trims to "") selects the text-only endpoint and leaves files empty. Any other value
			// selects the picture endpoint and puts pic into files.
			if(pic == null || pic.trim().equals("")){
				url = "http://open.haoyoujie.com/api/t/add";
			}
			else{
				url = "http://open.haoyoujie.com/api/t/add_pic";
				files.add(new Parameter("pic", pic));	
			}
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			String strFormat = "";
			// The format check runs after the endpoint and files are chosen but before anything is
			// sent. An unsupported ResultType still returns "" with no request made.
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters_post.add(new BasicNameValuePair("format", strFormat));
		   parameters_post.add(new BasicNameValuePair("token", token));
		   // hide is an int turned into text by concatenation, so 1 is posted as "1".
		   parameters_post.add(new BasicNameValuePair("hide", hide+""));
		 
          // Either mpid or a coordinate pair is sent, never both. With mpid null, lng and lat are
          // posted even when they are null themselves.
          if(mpid != null)
        	  parameters_post.add(new BasicNameValuePair("mpid", mpid));
          else{
        	  parameters_post.add(new BasicNameValuePair("lng", lng));
			  parameters_post.add(new BasicNameValuePair("lat", lat));
          }
		   try {
				// content is URL-encoded and then placed in a form field. A null content throws a
				// NullPointerException to the caller, because only UnsupportedEncodingException is
				// caught here.
				parameters_post.add(new BasicNameValuePair("content", URLEncoder.encode(content,"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
		   // The "from" label and the loopback clientip are fixed literals and do not depend on
		   // the device.
		   parameters_post.add(new BasicNameValuePair("from", "Android客户端"));
		   parameters_post.add(new BasicNameValuePair("clientip", "127.0.0.1"));


			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, parameters,  parameters_post,files);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

	    //留言or回复留言
		/**
		 * 留言和引用回复，只根据reid是否为空来区分。
		 * @param token
		 * @param content
		 * @param linkid
		 * @param resultType
		 * @param mpid
		 * @param lng
		 * @param lat
		 * @param reid
		 * @return
		 */
		public String publishLy(String token, String content,String linkid,
				ResultType resultType ,String mpid, String lng, String lat,String reid) {
			
			// files stays empty in this method, so the sixth syncRequest argument is an empty list
			// rather than null.
			List<Parameter> files = new ArrayList<Parameter>();
			
			
			String httpMethod = "POST";
			String url;
			if(reid != null){
				url = "http://open.haoyoujie.com/api/t/reply";
			}
			else url = "http://open.haoyoujie.com/api/t/add";
			
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			String strFormat = "";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters_post.add(new BasicNameValuePair("format", strFormat));
			parameters_post.add(new BasicNameValuePair("clientip", "127.0.0.1"));
			parameters_post.add(new BasicNameValuePair("form", "Android客户端"));
			parameters_post.add(new BasicNameValuePair("token", token));
			// linkid is posted under the key "li", and "lt" is the fixed value "1". Both are sent
			// on the add and the reply endpoint alike.
			parameters_post.add(new BasicNameValuePair("li", linkid));	
			   try {
					parameters_post.add(new BasicNameValuePair("content", URLEncoder.encode(content,"UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			   parameters_post.add(new BasicNameValuePair("lt","1"));

				// The mpid rule matches publishMsg: when mpid is null, lng and lat are sent in its
				// place, null or not.
				if(mpid != null)
			       parameters_post.add(new BasicNameValuePair("mpid", mpid));
				else{
					parameters_post.add(new BasicNameValuePair("lng", lng));
					parameters_post.add(new BasicNameValuePair("lat", lat));
				}
	 
				// reid is posted only on the reply path, so it is present exactly when the reply
				// endpoint was chosen above.
				if(reid != null){
				  parameters_post.add(new BasicNameValuePair("reid", reid));	
				}

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, httpMethod, null, parameters,  parameters_post,files);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
	    
	    //返回微博详情
		
		public String t_show(String token,String id, ResultType resultType) {
			
			// Fetches one post by id through a GET that carries format, token and id.
			String url = "http://open.haoyoujie.com/api/t/show";
			List<Parameter> parameters = new ArrayList<Parameter>();
			String strFormat = "";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
		   parameters.add(new Parameter("token", token));
	 	  parameters.add(new Parameter("id", id));


			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				// sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);


			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}

		
		
		
	//获取用户信息
	/**
	 * Gets the user info.
	 * @return the user info
	 */
	public String getUserInfo(String token, ResultType resultType) {
		// Fetches the signed-in user's own profile. f is fixed at "1" and the token identifies the
		// user.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/user/info";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("f","1"));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//登录
	
	/**
	 * Login.
	 * @return the string
	 */
	public String login(String name,String password) {
		// Logs in through a GET query rather than a POST body, so both fields end up in the
		// request's parameter list.
		String url = "http://open.haoyoujie.com/api/user/login";
		List<Parameter> parameters = new ArrayList<Parameter>();
		 try {
			// The username is URL-encoded first. If encoding failed, username would be missing and
			// the request would still be sent with only the password. A null name throws to the
			// caller.
			parameters.add(new Parameter("username", URLEncoder.encode(name,"UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// The password is passed through MD5Util.getEncryptStringBy32 before it is added. regist
		// and update_password use the same helper, so all three methods send the password in the
		// same form.
		parameters.add(new Parameter("password", MD5Util.getEncryptStringBy32(password)));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	//注册
	
	/**
	 * Regist.
	 * @return the string
	 */
	public String regist(String password,String nickname,String mobile,String sex,String year,String month,String day,String nation,String pro,String city,String email,String name,String oauth_token,
			String oauth_token_secret,String oauth_verifier,String bindname,String platform,String openid,String access_token,String remind_in) {
		// Registers an account with a single POST. regtype is fixed at "2" and the format is
		// always json, with no ResultType choice.
		String url = "http://open.haoyoujie.com/api/user/reg";
		String httpMethod = "POST";
		List<Parameter> parameters = new ArrayList<Parameter>();
		List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
		
		String strFormat = "json";
		parameters_post.add(new BasicNameValuePair("regtype", "2"));
		
		parameters_post.add(new BasicNameValuePair("format", strFormat));
		// nickname is posted as both username and nickname. The name argument is posted separately
		// under "name", and only when non-null.
		parameters_post.add(new BasicNameValuePair("username", nickname));
		parameters_post.add(new BasicNameValuePair("nickname", nickname));
		parameters_post.add(new BasicNameValuePair("sex", sex));
		parameters_post.add(new BasicNameValuePair("birthyear", year));
		parameters_post.add(new BasicNameValuePair("birthmonth", month));
		parameters_post.add(new BasicNameValuePair("birthday", day));
		// sex and the three birth fields are always posted, even if null. nation is always the
		// literal "1".
		parameters_post.add(new BasicNameValuePair("nation", "1"));
		
		
		if(email != null)
			parameters_post.add(new BasicNameValuePair("email", email));
        // The password is hashed with the same helper as login. When password is null the field is
        // omitted altogether.
        if(password != null)
    	  parameters_post.add(new BasicNameValuePair("password", MD5Util.getEncryptStringBy32(password)));
      
        
        if(name != null)
      	  parameters_post.add(new BasicNameValuePair("name", name));
        // Every field from here down is optional and posted only when non-null. Province and city
        // are posted under the keys "province" and "city".
        if(oauth_token != null)
    	  parameters_post.add(new BasicNameValuePair("oauth_token", oauth_token));
        if(oauth_token_secret != null)
      	  parameters_post.add(new BasicNameValuePair("oauth_token_secret", oauth_token_secret));
        if(oauth_verifier != null)
      	  parameters_post.add(new BasicNameValuePair("oauth_verifier", oauth_verifier));        
        if(bindname != null)
      	  parameters_post.add(new BasicNameValuePair("bindname", bindname));  
        if(mobile != null)
      	  parameters_post.add(new BasicNameValuePair("mobile", mobile));  
        if(pro != null)
        	parameters_post.add(new BasicNameValuePair("province", pro));
        if(city != null)
        	parameters_post.add(new BasicNameValuePair("city", city));
        if(platform != null)
        	parameters_post.add(new BasicNameValuePair("platform", platform));
        if(openid != null)
        	parameters_post.add(new BasicNameValuePair("openid", openid));
        if(access_token != null)
        	parameters_post.add(new BasicNameValuePair("access_token", access_token));
        if(remind_in != null)
        	parameters_post.add(new BasicNameValuePair("remind_in", remind_in));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, httpMethod, null, parameters, parameters_post,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	
	/**
	 * Check_ Email
	 * @return
	 */
	public String Check_Email(String email) {
		// Checks whether an email is already registered. The encoded email is the only field sent,
		// and the caller reads the answer from the raw body.
		String url = "http://open.haoyoujie.com/api/user/emailExists";
		List<Parameter> pa = new ArrayList<Parameter>();
		String httpMethod = "GET";
		try {
			pa.add(new Parameter("email", URLEncoder.encode(email,"UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String res = null;
		WeiboRequest req = new WeiboRequest();
		try {
			res = req.syncRequest(url, httpMethod, null, pa,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Binds an email and password to the current session. The token comes from UserData, and pwd
	 * is added as given before the encoded email.
	 */
	public String BindEmailPwd(String email,String pwd){
		String url = "http://open.haoyoujie.com/api/user/update_email_pwd_v2";
		List<Parameter> pa = new ArrayList<Parameter>();
		String httpMethod = "GET";
		pa.add(new Parameter("token",UserData.getInstance().token));
		
		pa.add(new Parameter("password",pwd));
		
		try {
			pa.add(new Parameter("email", URLEncoder.encode(email,"UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		
		String res = null;
		WeiboRequest req = new WeiboRequest();
		try {
			res = req.syncRequest(url, httpMethod, null, pa,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * Check_ Nick
	 * @return
	 */
	public String Check_Nick(String nick) {
		// Checks whether a nickname is taken. It mirrors Check_Email, but sends the encoded value
		// under "nick".
		String url = "http://open.haoyoujie.com/api/user/nickExists";
		List<Parameter> pa = new ArrayList<Parameter>();
		String httpMethod = "GET";
		try {
			pa.add(new Parameter("nick", URLEncoder.encode(nick,"UTF-8")));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		String res = null;
		WeiboRequest req = new WeiboRequest();
		try {
			res = req.syncRequest(url, httpMethod, null, pa,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}



	/**
	 * Gets the near users.
	 * @return the near users
	 */
	public String getNearUsers(ResultType resultType,String page,String lng, String lat, String name) {
		// Fetches nearby users: 28 per page, within a fixed distance value of "50000", ordered by
		// distance. No token is sent.
		String url = "http://open.haoyoujie.com/api/user/getNearUsers";

		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("reqnum", "28"));
		parameters.add(new Parameter("page", page));
		parameters.add(new Parameter("lng", lng));
		parameters.add(new Parameter("lat", lat));
		parameters.add(new Parameter("distance", "50000"));
		parameters.add(new Parameter("order", "distance"));
		// The name argument is sent under the key "unname".
		parameters.add(new Parameter("unname", name));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Gets the near friend.
	 * @return the near friend
	 */
	public String getNearFriend(ResultType resultType ,String pid) {
		// Fetches nearby friends with fixed values: pids "0", the first 12 results from index 0.
		String url = "http://open.haoyoujie.com/api/friends/getNearFriends";

		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("pids", "0"));
		parameters.add(new Parameter("reqnum", "12"));
		parameters.add(new Parameter("startindex", "0"));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	//获取版本号
	public String getVer_num(){
		// Fetches version information for the "android" type. It needs no token or ResultType.
		String url = "http://open.haoyoujie.com/api/other/version";
        WeiboRequest request = new WeiboRequest();
		
		List<Parameter> parameters = new ArrayList<Parameter>();
		parameters.add(new Parameter("type", "android"));
		String res = null;
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters,null,null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;

	}
	
	//获取登录前的消息。

	/**
	 * Gets the public_time line.
	 * @return the public_time line
	 */
	public String getPublic_timeLine(ResultType resultType,String token,String reqnum,String pos) {
		// Fetches the public timeline. reqnum and pos are passed through unchanged, so paging is
		// driven entirely by the caller.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/statuses/public_timeline";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("reqnum", reqnum));
		parameters.add(new Parameter("pos", pos));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//微博点赞
	public String weibo_praise(ResultType resultType,String token,String rootid) {
		// Likes a post. The rootid argument is sent under the key "blog_id".
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/t/addapprove_v2";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("blog_id", rootid));

		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//微评论
	public String wei_comment(ResultType resultType,String token,String context,String rootid) {
		// Posts a comment through a GET. The content therefore travels in the query list,
		// URL-encoded.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/t/comment";
		String res = null;

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		// Parameter building shares one try with the request. A null context makes encode throw;
		// the general catch handles it, so no request is sent and null is returned.
		try {
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("clientip", "127.0.0.1"));
			parameters.add(new Parameter("content", URLEncoder.encode(context,"UTF-8")));
			parameters.add(new Parameter("reid", rootid));
			
			WeiboRequest request = new WeiboRequest();
			
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//微 回复
	public String wei_re_add(ResultType resultType,String token,String context,String rootid,String mpid,String pro,String city) {
		String strFormat = "";
		// Adds a reply through a GET. mpid, province and city are sent even when null, and there
		// is no coordinate fallback.
		String url = "http://open.haoyoujie.com/api/t/re_add";
		String res = null;

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		try {
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("clientip", "127.0.0.1"));
			parameters.add(new Parameter("content", URLEncoder.encode(context,"UTF-8")));
			parameters.add(new Parameter("reid", rootid));
			parameters.add(new Parameter("mpid", mpid));
			// The client label is URL-encoded here. publishMsg instead posts its label raw in a
			// form field.
			parameters.add(new Parameter("from", URLEncoder.encode("Android客户端","UTF-8")));
			parameters.add(new Parameter("province", pro));
			parameters.add(new Parameter("city", city));
			WeiboRequest request = new WeiboRequest();
			
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//获取隐私信息
	public String privacy_setting(ResultType resultType,String token) {
		// Reads the user's privacy settings. Only format and token are sent.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/user/privacy";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));	
			
		WeiboRequest request = new WeiboRequest();

		String res = null;
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//更新隐私信息
	public String privact_update(ResultType resultType,String token,String indexset,String friendset) {
		// Updates privacy settings. indexset and friendset are passed through as opaque strings.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/user/update_privacy";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("indexset", indexset));
		parameters.add(new Parameter("friendset", friendset));
			
		WeiboRequest request = new WeiboRequest();

		String res = null;
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//修改密码。
	public String update_password(ResultType resultType,String token,String oldpwd,String newpwd,String isnopwd) {
		// Changes the password through a GET. Both the old and the new password are hashed with
		// the login helper before they are sent.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/user/update_password";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		// The old password goes under the key "ord_password". isnopwd is passed through unchanged
		// after the two hashed values.
		parameters.add(new Parameter("ord_password", MD5Util.getEncryptStringBy32(oldpwd)));
		parameters.add(new Parameter("new_password", MD5Util.getEncryptStringBy32(newpwd)));
		
		parameters.add(new Parameter("isnopwd", isnopwd));
			
		WeiboRequest request = new WeiboRequest();

		String res = null;
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//获取用户的标签
	public String getusertag(ResultType resultType,String token, String name,String start) {
		// Fetches a user's tags, 30 per page. Only start varies between pages.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/tag/getusertag";
		
		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("name", name));
		parameters.add(new Parameter("reqnum", "30"));
		parameters.add(new Parameter("start", start));
		
		WeiboRequest request = new WeiboRequest();

		String res = null;
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);

			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	//获取自己发布的微博（broadcast_timeline）
	public String getMyTimeLine(ResultType resultType ,String token, String nReqNum ,String lattime) {
		// Fetches the user's own posts. The lattime argument is sent as "lastid", not as
		// "pagetime" like the other timeline calls.
		String strFormat = "";
		String url = "http://open.haoyoujie.com/api/statuses/broadcast_timeline";

		List<Parameter> parameters = new ArrayList<Parameter>();
		if (resultType == ResultType.ResultType_Xml) {
			strFormat = "xml";
		} else if (resultType == ResultType.ResultType_Json) {
			strFormat = "json";
		} else {
			return "";
		}
		
		parameters.add(new Parameter("format", strFormat));
		parameters.add(new Parameter("token", token));
		parameters.add(new Parameter("pageflag", "0"));
		parameters.add(new Parameter("reqnum",String.valueOf(nReqNum)));
		parameters.add(new Parameter("lastid",lattime));
		parameters.add(new Parameter("type","0"));
		parameters.add(new Parameter("contenttype","0"));

		WeiboRequest request = new WeiboRequest();

		String res = null;
		try {
			//sync request
			res = request
					.syncRequest(url, "GET", null, parameters, null,null);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	
	//获取其他人微博
		public String getOtherTimeLine(ResultType resultType ,String token, String nReqNum ,String time,String name) {
			// Fetches another user's posts, identified by name. accesslevel is fixed at "0" and
			// paging is anchored by pagetime.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/statuses/user_timeline";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("pageflag", "0"));
			parameters.add(new Parameter("reqnum",String.valueOf(nReqNum)));
			parameters.add(new Parameter("pagetime",time));
			parameters.add(new Parameter("type","0"));
			parameters.add(new Parameter("contenttype","0"));
			parameters.add(new Parameter("accesslevel","0"));
			parameters.add(new Parameter("name",name));

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
	
		//获取用户的柔情值
		public String getUserFlower(ResultType resultType ,String token, String type) {
			// Fetches flower records of the given type. Only the first 10 are requested, starting
			// at index 0.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/flower";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("type", type));
			parameters.add(new Parameter("reqnum","10"));
			parameters.add(new Parameter("startindex","0"));
		

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		//设置用户的柔情值
		public String setFlower(ResultType resultType ,String token, String uid) {
			// Sends one flower to the user identified by uid. The token identifies the sender.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/addflower";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("uid", uid));
		

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		//黑名单
		public String add_black(String token,String name,ResultType resultType){
			// Adds a user to the blacklist by name. del_black sends the same three fields to the
			// matching delete endpoint.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/addblacklist";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("name", name));

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		/**
		 * The removal counterpart of add_black: same fields, different endpoint.
		 */
		public String del_black(String token,String name,ResultType resultType){
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/delblacklist";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("name", name));

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		//收藏
		public String add_collect(String token,String name,ResultType resultType){
			// Adds a user to favorites by name through a GET.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/addcollection";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("name", name));

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		/**
		 * The removal counterpart of add_collect. Note that the endpoint path uses a capital C in
		 * "delCollection".
		 */
		public String del_collect(String token,String name,ResultType resultType){
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/delCollection";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("name", name));

			WeiboRequest request = new WeiboRequest();

			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		/**
		 * Despite the method name, the user is identified by uid, not by name.
		 */
		public String getUserDecorationByName(String token,String uid,ResultType resultType){
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/medal";

			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("uid", uid));
			
			WeiboRequest request = new WeiboRequest();
			String res = null;
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		/**
		 * 
		 * @param token
		 * @param startindex
		 * @param resultType
		 * @param uid
		 * @param keyword
		 * @param lng
		 * @param lat
		 * @param groupid
		 * @return
		 */
		public String getUserFriendlist(String token,  String startindex,ResultType resultType ,
				 String uid ,String keyword,String lng,String lat,String groupid) {
			// Fetches a friend list 20 at a time. uid, lng, lat and groupid are always sent, even
			// when null.
			String strFormat = "";   
			String url = "http://open.haoyoujie.com/api/friends/RelationshipList";
			
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("start", startindex));
			parameters.add(new Parameter("reqnum","20"));
			parameters.add(new Parameter("uid", uid));
			parameters.add(new Parameter("lng", lng));
			parameters.add(new Parameter("lat", lat));
			parameters.add(new Parameter("groupid",groupid));
			
			// keyword is optional. When non-null it is URL-encoded and appended last. An encoding
			// failure just leaves it out.
			if(keyword != null)
				try {
					parameters.add(new Parameter("keyword", URLEncoder.encode(keyword,"UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		public String addTag(String token,String name,String con,ResultType resultType){
			String url = "http://open.haoyoujie.com/api/tag/add";
			List<Parameter> parameters = new ArrayList<Parameter>();
			// strFormat has no initializer. The compiler accepts this because the else branch
			// returns, so both reaching paths assign it.
			String strFormat;
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			try {
				// The tag text (con) is URL-encoded, while name is sent raw.
				parameters.add(new Parameter("tag", URLEncoder.encode(con,"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			parameters.add(new Parameter("name", name));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
			
		}

		
	//获取热点
		public String getFunction(String token,String pid,String pro,String city){
			// Fetches hot events. The format is always json, and the page size (psize) is fixed at
			// 10 for the given pid.
			String url = "http://open.haoyoujie.com/api/event/getRecHotEvents";
			List<Parameter> parameters = new ArrayList<Parameter>();
			String strFormat="json";
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("pid", pid));
			parameters.add(new Parameter("psize","10"));
			// province and city are added only when non-null, so each can narrow the results on
			// its own.
			if(pro != null)
			    parameters.add(new Parameter("province", pro));
			if(city != null)
			    parameters.add(new Parameter("city", city));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		
		//获取我的活动。
		public String getMyFunction(String pid,String psize){
			// Fetches the user's own events. Both token and uid are read from UserData, so the
			// arguments supply only paging.
			String url = "http://open.haoyoujie.com/api/event/getMyjoin_create_v2";
			List<Parameter> parameters = new ArrayList<Parameter>();
			String strFormat="json";
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", UserData.getInstance().token));
			parameters.add(new Parameter("pid", pid));
			parameters.add(new Parameter("psize",psize));
			parameters.add(new Parameter("uid",UserData.getInstance().uid));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		//获取推荐活动。
		public String getTjFunction(String pid,String psize){
			// Fetches recommended events for a page. Only the token comes from UserData.
			String url = "http://open.haoyoujie.com/api/event/getrecevents_v2";
			List<Parameter> parameters = new ArrayList<Parameter>();
			String strFormat="json";
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", UserData.getInstance().token));
			parameters.add(new Parameter("pid", pid));
			parameters.add(new Parameter("psize",psize));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		//举报活动
		public String ReportFun(String eid,String reason){
			// Reports an event through a POST. The reason is URL-encoded into "content". A null
			// reason throws to the caller from encode.
			String url = "http://open.haoyoujie.com/api/event/report_v2";
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
          
			String strFormat="json";
			parameters_post.add(new BasicNameValuePair("format", strFormat));
			parameters_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
			parameters_post.add(new BasicNameValuePair("eventid", eid));
			try {
				parameters_post.add(new BasicNameValuePair("content", URLEncoder.encode(reason,"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "POST", null, parameters, parameters_post,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		/**
		 * Closes an event. The reason is URL-encoded into "closemsg" with the same null rule as
		 * ReportFun.
		 */
		public String CancleFun(String eid,String reason){
			String url = "http://open.haoyoujie.com/api/event/close";
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
          
			String strFormat="json";
			parameters_post.add(new BasicNameValuePair("format", strFormat));
			parameters_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
			parameters_post.add(new BasicNameValuePair("eid", eid));
			try {
				parameters_post.add(new BasicNameValuePair("closemsg", URLEncoder.encode(reason,"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "POST", null, parameters, parameters_post,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		public String addFunction(String title,String addr,String sdate,String edate,String message,String pic
				                  ,String province,String city,String lng,String lat,String eid){
			String url = "http://open.haoyoujie.com/api/event/add";
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			List<Parameter> files = new ArrayList<Parameter>();
			
			// A picture is attached only when pic is non-blank. Otherwise files is an empty list
			// and the event is posted without an image.
			if(pic != null && !pic.trim().equals("")){
				
				files.add(new Parameter("pic", pic));	
			}
			parameters_post.add(new BasicNameValuePair("format", "json"));
			parameters_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
			parameters_post.add(new BasicNameValuePair("title",title));
			parameters_post.add(new BasicNameValuePair("addr", addr));
			// The current year from TimeCache is prepended to both dates with a hyphen. An sdate
			// of "05-20" becomes "Y-05-20", where Y is that year. The caller therefore passes only
			// the part after the year.
			String t = TimeCache.getInstance().getCurrentYear()+"-"+sdate;
			String r = TimeCache.getInstance().getCurrentYear()+"-"+edate;

			parameters_post.add(new BasicNameValuePair("sdate",t));
			parameters_post.add(new BasicNameValuePair("edate",r));
			// A null message is replaced by "", so the field is always present. province, city,
			// lng and lat are posted as given.
			if(message == null)
				message = "";
			parameters_post.add(new BasicNameValuePair("message",message));
			parameters_post.add(new BasicNameValuePair("province",province));
			parameters_post.add(new BasicNameValuePair("city",city));
			parameters_post.add(new BasicNameValuePair("type","0"));
			parameters_post.add(new BasicNameValuePair("lng",lng));
			parameters_post.add(new BasicNameValuePair("lat",lat));
			// eid is posted only when non-null. The same endpoint serves calls with and without
			// it.
			if(eid != null)
			   parameters_post.add(new BasicNameValuePair("eid",eid));

			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "POST", null, parameters, parameters_post,files);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		/**
		 * Removes several users from a group in one POST. uids must hold at least one entry: with
		 * an empty list sb stays empty, and substring(0, -1) throws before any request is sent.
		 */
		public String delBlackList(String token,String groupid,List<String> uids){
			String url = "http://open.haoyoujie.com/api/friends/del_v2";
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
          

			parameters_post.add(new BasicNameValuePair("format", "json"));
			parameters_post.add(new BasicNameValuePair("token", token));
			parameters_post.add(new BasicNameValuePair("groupid", groupid));
			
			// comma-separated uid list; the trailing comma is cut off below
			StringBuilder sb = new StringBuilder();
			for(String i : uids){
				sb.append(i);
				sb.append(",");
			}
			
			// Trims the one trailing comma added by the loop. The list ["7", "9"] builds "7,9,"
			// and is sent as "7,9".
			parameters_post.add(new BasicNameValuePair("uidlist", sb.toString().substring(0,sb.toString().length() - 1)));
			
			String res = null;
			WeiboRequest request = new WeiboRequest();
			try {
				//sync request
				res = request
						.syncRequest(url, "POST", null, parameters, parameters_post,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		/**
		 * 
		 * @param resultType
		 * @param token
		 * @param keyword
		 * @param req api path appended to the host
		 */
		public String getUsersByCon(ResultType resultType,String token,String keyword,String sex,String sbirthyear
				,String ebirthyear,String ishead,String distance,String page,String province,String city,String lng,String lat,String uid,
				String order,String req,String email ,String day) {
			String strFormat = "";
			// No separator is inserted, so req must start with "/". For example, "/api/x" gives
			// the host followed by "/api/x".
			String url = "http://open.haoyoujie.com"+req;
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
		
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("pagesize", "24"));
			parameters.add(new Parameter("page", page));
			parameters.add(new Parameter("order", order));
			// day defaults to "0" when null, so the field is always present.
			if(day != null)
				parameters.add(new Parameter("day", day));
			else
			    parameters.add(new Parameter("day", "0"));
			// TextUtils.isEmpty treats both null and "" as empty. A blank keyword is skipped, and
			// a real one is URL-encoded and sent under "nickname".
			if(!TextUtils.isEmpty(keyword))
				try {
					parameters.add(new Parameter("nickname", URLEncoder.encode(keyword,"UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			if(uid != null)
			   parameters.add(new Parameter("uid", uid));
			// These filters are checked only for null. An empty string such as sex = "" is still
			// sent, unlike keyword and email.
			if(sex != null)
			   parameters.add(new Parameter("sex", sex));
			if(sbirthyear != null)
				   parameters.add(new Parameter("sbirthyear", sbirthyear));
			if(ebirthyear != null)
				   parameters.add(new Parameter("ebirthyear", ebirthyear));
			if(ishead != null)
				parameters.add(new Parameter("ishead", ishead));
			if(distance != null)
				parameters.add(new Parameter("distance", distance));
			if(province != null)
				parameters.add(new Parameter("province", province));
			if(city != null)
			    parameters.add(new Parameter("city", city));
			if(lng != null)
				parameters.add(new Parameter("lng", lng));
			if(lat != null)
				parameters.add(new Parameter("lat", lat));
			if(!TextUtils.isEmpty(email))
				parameters.add(new Parameter("email", email));

			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		//按条件获取朋友
		public String getFriendByCon(ResultType resultType,String token,String keyword,String sex,String sbirthyear
				,String ebirthyear,String ishead,String distance,String startindex,String province,String city,String lng,String lat ) {
			// Searches friends with optional filters, 10 per page from startindex. Unlike
			// getUsersByCon, keyword is sent raw, not URL-encoded.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/friendlist";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("reqnum","10"));
			parameters.add(new Parameter("startindex",startindex));
			
			if(keyword != null)
				parameters.add(new Parameter("keyword", keyword));
			if(sex != null)
			   parameters.add(new Parameter("sex", sex));
			if(sbirthyear != null)
				   parameters.add(new Parameter("sbirthyear", sbirthyear));
			if(ebirthyear != null)
				   parameters.add(new Parameter("ebirthyear", ebirthyear));
			if(ishead != null)
				parameters.add(new Parameter("ishead", ishead));
			if(distance != null)
				parameters.add(new Parameter("distance", distance));
			if(province != null)
				parameters.add(new Parameter("province", province));
			if(city != null)
			    parameters.add(new Parameter("city", city));
			if(lng != null)
				parameters.add(new Parameter("lng", lng));
			if(lat != null)
				parameters.add(new Parameter("lat", lat));


			try {
				//sync request
				res = request
						.syncRequest(url, "GET", null, parameters, null,null);
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
		//获取我的收藏
		public String getMyCollection(ResultType resultType,String token,String startindex,String keyword){
			// Fetches favorites 10 at a time. The optional keyword is URL-encoded and omitted when
			// null.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/collection";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("reqnum", "10"));
			parameters.add(new Parameter("start", startindex));
			if(keyword != null)
				try {
					parameters.add(new Parameter("keyword", URLEncoder.encode(keyword,"UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}
		
		//我的黑名单
		public String getMyBlack(ResultType resultType,String token,String startindex,String keyword){
			// Same request shape as getMyCollection, aimed at the blacklist endpoint.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/friends/blacklist";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("reqnum", "10"));
			parameters.add(new Parameter("start", startindex));
			if(keyword != null)
				try {
					parameters.add(new Parameter("keyword", URLEncoder.encode(keyword,"UTF-8")));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}
		
		
		
		/**
		 * 更新用户信息
		 * @return String
		 */
		public String updateUserInfo(ResultType resultType,String token,String nick,String sex,String year,String month,String day,String hobby,String introduction,String pro,String city,String oauthtoken,
				String oauthtokensecret,String ismarry,String homepage,String graduated,String edulevel) {

			// Updates the profile from loose strings. Each field except format, token and
			// country_code is posted only when non-null.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/update";
		
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			 // This overload posts the format under the key "Format". The User overload below uses
			 // "format".
			 parameters_post.add(new BasicNameValuePair("Format", strFormat));
			 parameters_post.add(new BasicNameValuePair("token", token));
			 if(nick != null)
			   parameters_post.add(new BasicNameValuePair("nick", nick));
			 if(sex != null)
			   parameters_post.add(new BasicNameValuePair("sex", sex));
			 if(year != null)
			   parameters_post.add(new BasicNameValuePair("year", year));
			 if(month != null)
			   parameters_post.add(new BasicNameValuePair("month", month));
			 if(day != null)
			   parameters_post.add(new BasicNameValuePair("day", day));
			 if(hobby != null)
			   parameters_post.add(new BasicNameValuePair("hobby", hobby));
			 if(introduction != null)
			   parameters_post.add(new BasicNameValuePair("introduction", introduction));
			 // province and city are posted under "province_code" and "city_code". country_code is
			 // always the literal "1".
			 if(pro != null)
			   parameters_post.add(new BasicNameValuePair("province_code", pro));
			 if(city != null)
			   parameters_post.add(new BasicNameValuePair("city_code", city));
			 if(oauthtoken != null)
			   parameters_post.add(new BasicNameValuePair("oauthtoken", oauthtoken));
			 if(oauthtokensecret != null)
			   parameters_post.add(new BasicNameValuePair("oauthtokensecret", oauthtokensecret));
			 if(ismarry != null)
			   parameters_post.add(new BasicNameValuePair("ismarry", ismarry));
			 if(homepage != null)
			   parameters_post.add(new BasicNameValuePair("homepage", homepage));
			 if(graduated != null)
			   parameters_post.add(new BasicNameValuePair("graduated", graduated));
			 if(edulevel != null)
			   parameters_post.add(new BasicNameValuePair("edulevel", edulevel));
			 parameters_post.add(new BasicNameValuePair("country_code", "1"));

			try {
				//sync request
				res = request
						.syncRequest(url, httpMethod, null, parameters, parameters_post,null);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		
		}
		
public String updateUserInfo(ResultType resultType,String token,User u,String oauthtoken,String oauthtokensecret) {

			// Updates the profile from a User object, which must be non-null. Unlike the string
			// overload, sex, birth date and marriage status are always posted.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/update";
		
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			String httpMethod = "POST";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			 parameters_post.add(new BasicNameValuePair("format", strFormat));
			 parameters_post.add(new BasicNameValuePair("token", token));
			 if(u.getNick() != null)
			   parameters_post.add(new BasicNameValuePair("nick", u.getNick()));
			 // Appending "" turns whatever each getter returns into text. A null reference would
			 // be posted as "null".
			 parameters_post.add(new BasicNameValuePair("sex",u.getSex()+""));
			 parameters_post.add(new BasicNameValuePair("year", u.getBirthyear()+""));
			 parameters_post.add(new BasicNameValuePair("month",u.getBirthMonth()+""));
			 parameters_post.add(new BasicNameValuePair("day", u.getBirthDay()+""));
			 if(u.getHobby() != null)
			   parameters_post.add(new BasicNameValuePair("hobby", u.getHobby()));
			 if(u.getIntroduction() != null)
			   parameters_post.add(new BasicNameValuePair("introduction", u.getIntroduction()));
			 if(u.getProvinceCode() != null)
			   parameters_post.add(new BasicNameValuePair("province_code", u.getProvinceCode()));
			 if( u.getCityCode() != null)
			   parameters_post.add(new BasicNameValuePair("city_code", u.getCityCode()+""));
			 if(oauthtoken != null)
			   parameters_post.add(new BasicNameValuePair("oauthtoken", oauthtoken));
			 if(oauthtokensecret != null)
			   parameters_post.add(new BasicNameValuePair("oauthtokensecret", oauthtokensecret));
			
			 parameters_post.add(new BasicNameValuePair("ismarry", u.getIsMarry()+""));
			 if(u.getHomePage() != null)
			   parameters_post.add(new BasicNameValuePair("homepage", u.getHomePage()));
			 if(u.getSchool() != null)
			   parameters_post.add(new BasicNameValuePair("graduated", u.getSchool()));
            
			 parameters_post.add(new BasicNameValuePair("country_code", "1"));
			 // hobby is posted again as "interest" without a null check. signature, job and
			 // frequented are also posted even when null.
			 parameters_post.add(new BasicNameValuePair("interest", u.getHobby()));
			 parameters_post.add(new BasicNameValuePair("signature", u.getSignature()));
			 parameters_post.add(new BasicNameValuePair("job", u.getJob()));
			 parameters_post.add(new BasicNameValuePair("frequented", u.getLocationEven()));


			try {
				//sync request
				res = request
						.syncRequest(url, httpMethod, null, parameters, parameters_post,null);
	
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		
		}
		
		
		//search function
		public String searchFunction(ResultType resultType,String token,String key,String page){
			// Searches events 20 per page. The key is URL-encoded, and a null key throws to the
			// caller.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/search/event";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			try {
				parameters.add(new Parameter("keyword", URLEncoder.encode(key,"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			parameters.add(new Parameter("pagesize", "20"));
			parameters.add(new Parameter("page", page));
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//search weibo 
		public String searchWeibo(ResultType resultType,String token,String key,String page){
        
			// Same shape as searchFunction, sent to the post-search endpoint.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/search/t";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			try {
				parameters.add(new Parameter("keyword", URLEncoder.encode(key,"UTF-8")));
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			parameters.add(new Parameter("pagesize", "20"));
			parameters.add(new Parameter("page", page));
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}
		
		//get event by eventid
		public String getEventByID(ResultType resultType,String token,String id){
			// Fetches a short event record. The id argument is sent as "eid".
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/event/getShortEvent";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("eid", id));
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//得到活动数
		public String getEventLyNumByID(String id ,ResultType resultType){
			// Fetches a count for an event. No token is sent, only format and eid.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/t/event_Count";
			List<Parameter> parameters = new ArrayList<Parameter>();
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("eid", id));
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//发送邮件，找回密码
		
		public String getPwd(ResultType resultType,String email){
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/findpwd";
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			// The request is a GET, so only the Parameter list (format and email) reaches
			// syncRequest.
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("email", email));
			parameters_post.add(new BasicNameValuePair("format", strFormat));
			parameters_post.add(new BasicNameValuePair("email", email));
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//设置位置信息
		public String set_position(MLocation loc,ResultType resultType,String token){
            
			String strFormat = "";
			// Stores the current position from an MLocation, which must be non-null, through a
			// POST with format as a form field.
			String url = "http://open.haoyoujie.com/api/place/setPosition";
			List<Parameter> parameters = new ArrayList<Parameter>();
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters_post.add(new BasicNameValuePair("format", strFormat));
			// The coordinates become text by concatenation, so 39.9 is posted as "39.9".
			parameters_post.add(new BasicNameValuePair("lng", loc.getLongitude()+""));
			parameters_post.add(new BasicNameValuePair("lat", loc.getLatitude()+""));
			parameters_post.add(new BasicNameValuePair("city", loc.getCity()));
			parameters_post.add(new BasicNameValuePair("province", loc.getProvince()));
			parameters_post.add(new BasicNameValuePair("address", loc.getAddress()));
			// The address is posted twice, once as "address" and once as "placename".
			parameters_post.add(new BasicNameValuePair("placename", loc.getAddress()));
			parameters_post.add(new BasicNameValuePair("district", loc.getDistrict()));
			parameters_post.add(new BasicNameValuePair("street", loc.getStreet()));
			parameters_post.add(new BasicNameValuePair("street_number", loc.getStreet_number()));
			parameters_post.add(new BasicNameValuePair("country", loc.getCountry()));
			parameters_post.add(new BasicNameValuePair("token", token));
			
			
			try {
				//sync request
				res = request.syncRequest(url, "POST", null, parameters, parameters_post,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
			
		}
		//获取参加活动的人信息。
		public String GetEventUser(String id,String pid,String token,ResultType resultType){
			// Lists event participants 24 per page. pid selects the page.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/event/geteventusers";
			List<Parameter> parameters = new ArrayList<Parameter>();

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("eid", id));
			parameters.add(new Parameter("pid", pid));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("psize", "24"));
		
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}
		//活动微博列表
		public String GetEventList(String pageinfo,String pageflag,String eid,String token,ResultType resultType){
			// Lists posts under an event, 10 at a time, with tworeply fixed at "1". pageinfo and
			// pageflag are passed through unchanged.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/t/event_List";
			List<Parameter> parameters = new ArrayList<Parameter>();

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("eid", eid));
			parameters.add(new Parameter("pageinfo", pageinfo));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("pageflag", pageflag));
			parameters.add(new Parameter("reqnum", "10"));
			parameters.add(new Parameter("tworeply", "1"));
		
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//获取相册。
		public String GetFunPicUrl(String eid){
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/event/album";
			List<Parameter> parameters = new ArrayList<Parameter>();

				// The format is always json here, and the first 7 photos of the linked event are
				// requested. The token comes from UserData.
				strFormat = "json";
			
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("linkid", eid));
			parameters.add(new Parameter("f", "1"));
			parameters.add(new Parameter("token", UserData.getInstance().token));
			parameters.add(new Parameter("reqnum", "7"));
			parameters.add(new Parameter("start", "0"));
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
			
		}

		//get private 消息列表。
		public String GetPrivateList(String token,ResultType resultType ,String page,String type){
			
			// Lists received private messages, 10 per page, filtered by the type string.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/private/recv";
			List<Parameter> parameters = new ArrayList<Parameter>();

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("type", type));
			parameters.add(new Parameter("reqnum", "10"));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("page", page));
		
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		
		//获取微博详情
		public String GetWeiboDetail(String token,ResultType resultType , String id,int start,int num){
			
			// Fetches one post with a slice of its thread. The int start and num become text, so
			// start 0 and num 20 are sent as "0" and "20".
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/t/show_v2";
			List<Parameter> parameters = new ArrayList<Parameter>();

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			WeiboRequest request = new WeiboRequest();

			String res = null;
			parameters.add(new Parameter("format", strFormat));
			parameters.add(new Parameter("token", token));
			parameters.add(new Parameter("blog_id", id));
			parameters.add(new Parameter("start", start+""));
			parameters.add(new Parameter("num", num+""));
		
			try {
				//sync request
				res = request.syncRequest(url, "GET", null, parameters, null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return res;
		}
		


		//获取用户的相册。
		public String getUserUrl(String token,String uid,ResultType resultType ,int size) {
			// Fetches a user's album from index 0. size sets reqnum, so size 8 asks for 8 entries.
			String strFormat = "";
			String url = "http://open.haoyoujie.com/api/user/album";
			List<Parameter> pa = new ArrayList<Parameter>();
			
			WeiboRequest request = new WeiboRequest();
			
			String res = null;

			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			pa.add(new Parameter("format", strFormat));
			pa.add(new Parameter("token", token));
			pa.add(new Parameter("uid", uid));
			pa.add(new Parameter("start", "0"));
			pa.add(new Parameter("reqnum", size + ""));
			

			try {
				res = request.syncRequest(url, "GET", null, pa,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}

		//发送私信。
		public String setPriavteMessage(String token,String content,String name,ResultType resultType){
			// Sends a private message through a POST. content is posted as given, not URL-encoded.
			String url = "http://open.haoyoujie.com/api/private/add";
			List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
			
			List<Parameter> pa = new ArrayList<Parameter>();
			
			String res = null;

			String strFormat = "";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			parameters_post.add(new BasicNameValuePair("format", strFormat));
			parameters_post.add(new BasicNameValuePair("token", token));
			parameters_post.add(new BasicNameValuePair("name", name));
			parameters_post.add(new BasicNameValuePair("content", content));
			parameters_post.add(new BasicNameValuePair("clientip", "127.0.0.1"));

			WeiboRequest request = new WeiboRequest();

			try {
				res = request.syncRequest(url, "POST", null, pa,parameters_post,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}


		
		//获取用户参加的活动。
		public String getFunctionsByUser(String token,ResultType resultType ,String uid){
			// Lists events a user joined, first page only: pid "0", psize "10". The format is sent
			// under "Format", and uid is omitted when null.
			String url = "http://open.haoyoujie.com/api/event/GetMyjoins";
			
			List<Parameter> pa = new ArrayList<Parameter>();
			String strFormat = "";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			
			pa.add(new Parameter("token", token));
			pa.add(new Parameter("Format", strFormat));
			if(uid != null)
				pa.add(new Parameter("uid", uid));
			pa.add(new Parameter("pid",  "0"));
			pa.add(new Parameter("psize",  "10"));
			
			WeiboRequest request = new WeiboRequest();
			
			String res = null;
			
			
			try {
				res = request.syncRequest(url, "GET", null, pa,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		//是否参加活动
		
		public String HasJoined(String token,String uid){
			// Asks whether the current user joined an event. The argument named uid is sent under
			// the key "eid".
			String url = "http://open.haoyoujie.com/api/event/hasJoined";
			List<Parameter> pa = new ArrayList<Parameter>();
			
			pa.add(new Parameter("token",  token));
			pa.add(new Parameter("Format", "json"));
			pa.add(new Parameter("eid", uid));
			
			WeiboRequest request = new WeiboRequest();
			
			String res = null;
			try {
				res = request.syncRequest(url, "GET",null, pa,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return res;
		}
		
		//加入该活动
		
		public String JoinFunction(String token,ResultType resultType ,String eid){
			// Joins an event. eid is added only when non-null, so a null eid sends just token and
			// format.
			String url = "http://open.haoyoujie.com/api/event/dojoin";
			List<Parameter> pa = new ArrayList<Parameter>();
			String strFormat = "";
			if (resultType == ResultType.ResultType_Xml) {
				strFormat = "xml";
			} else if (resultType == ResultType.ResultType_Json) {
				strFormat = "json";
			} else {
				return "";
			}
			
			pa.add(new Parameter("token", token));
			pa.add(new Parameter("format", strFormat));
			if(eid != null)
				pa.add(new Parameter("eid", eid));
		
			
			WeiboRequest request = new WeiboRequest();
			
			String res = null;
			
			
			try {
				res = request.syncRequest(url, "GET", null, pa,null,null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return res;
		}
		
/**
 * The leave counterpart of JoinFunction. It uses the same fields and eid rule against the docjoin
 * endpoint.
 */
public String CancleJoinFunction(String token,ResultType resultType ,String eid){
	String url = "http://open.haoyoujie.com/api/event/docjoin";
	List<Parameter> pa = new ArrayList<Parameter>();
	String strFormat = "";
	if (resultType == ResultType.ResultType_Xml) {
		strFormat = "xml";
	} else if (resultType == ResultType.ResultType_Json) {
		strFormat = "json";
	} else {
		return "";
	}
	
	pa.add(new Parameter("token", token));
	pa.add(new Parameter("format", strFormat));
	if(eid != null)
		pa.add(new Parameter("eid", eid));

	
	WeiboRequest request = new WeiboRequest();
	
	String res = null;
	
	
	try {
		res = request.syncRequest(url, "GET", null, pa,null,null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}

/**
 * Fetches recommended users. No token is sent, and the start index goes under the key
 * "Startindex".
 */
public String GetUsersInfo(String startIndex,String reqnum,String sex){
	String url = "http://open.haoyoujie.com/api/user/getRecommend";
	List<Parameter> pa = new ArrayList<Parameter>();
	
	
	pa.add(new Parameter("reqnum", reqnum));
	pa.add(new Parameter("Startindex", startIndex));
	pa.add(new Parameter("sex", sex));
	
	WeiboRequest request = new WeiboRequest();

	String res = null;
	try {
		res = request.syncRequest(url, "GET", null, pa,null,null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}


//发现好友 

public String GetUserByAccesToken(String openid,String platform,String access_token,String remind_in,String name){
	// Looks up or logs in a user by third-party identity. platform and openid are always sent.
	// name, access_token and remind_in are sent only when non-null.
	String url = "http://open.haoyoujie.com/api/user/tokensecretLogin";
	List<Parameter> pa = new ArrayList<Parameter>();
	
	pa.add(new Parameter("platform", platform));
	pa.add(new Parameter("openid", openid));
	if(name != null)
	   pa.add(new Parameter("name", name));
	if(access_token != null)
	  pa.add(new Parameter("access_token",access_token));

	if(remind_in != null)
		  pa.add(new Parameter("remind_in",remind_in));
	
	WeiboRequest req = new WeiboRequest();
	String res = null;

	try {
		res = req.syncRequest(url, "GET", null,pa,null,null);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return res;
}




/**
 * Calls the external users endpoint through the Weibo SDK singleton instead of WeiboRequest. uid
 * and access_token are sent as request parameters. Any exception is printed and null is returned.
 */
public String GetUserInfoFromSina(String access_token,String uid,Context con,AccessToken Ttoken){
	String url = "https://api.weibo.com/2/users/show.json";
	
	           WeiboParameters pa = new WeiboParameters();
	            pa.add("uid", uid);
	           pa.add("access_token",access_token);
	           String res = null;
	           Weibo mWeibo = Weibo.getInstance();

	           try {
	        	 res =  mWeibo.request(con, url, pa, "GET", null);
	           } catch (Exception e) {
	        	 e.printStackTrace();
	   	    }
	          return res;
}

//同步用户信息

public String UserSync(String form,String state,String name, String oauth_token,String oauth_token_secret,
		                   String oauth_verifier,String token,String uname,String uid,String bindname){
	// Posts a binding sync. All ten fields are always posted, nulls included. The form argument is
	// posted under the key "platform".
	String url = "http://open.haoyoujie.com/api/user/Sync";
	List<Parameter> pa = new ArrayList<Parameter>();
	List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();
	pa_post.add(new BasicNameValuePair("platform", form));
	pa_post.add(new BasicNameValuePair("state",state));
	pa_post.add(new BasicNameValuePair("bindname", bindname));
	pa_post.add(new BasicNameValuePair("name", name));
	pa_post.add(new BasicNameValuePair("oauth_token", oauth_token));
	pa_post.add(new BasicNameValuePair("oauth_token_secret", oauth_token_secret));
	pa_post.add(new BasicNameValuePair("oauth_verifier",oauth_verifier));
	pa_post.add(new BasicNameValuePair("token", token));
	pa_post.add(new BasicNameValuePair("uname", uname));
	pa_post.add(new BasicNameValuePair("uid", uid));

	WeiboRequest req = new WeiboRequest();
	String res = null;
	
	try {
		res = req.syncRequest(url, "POST", null,pa,pa_post,null);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return res;
}

/**
 * 获得用户的token
 * @param username
 * @param oauth_token
 * @param oauth_token_secret
 * @return
 */
public String GetToken(String username, String oauth_token,String oauth_token_secret) {
	// Exchanges a username and OAuth token pair for an app token through a GET. All three fields
	// are sent even when null.
	String url = "http://open.haoyoujie.com/api/user/TokensecretLogin";
	List<Parameter> pa = new ArrayList<Parameter>();
	pa.add(new Parameter("username", username));
	pa.add(new Parameter("oauth_token",oauth_token));
	pa.add(new Parameter("oauth_token_secret",oauth_token_secret));
	
	WeiboRequest req = new WeiboRequest();
	String res = null;

	try {
		res = req.syncRequest(url, "GET", null, pa,null,null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}

/**
 * 第一次登陆送消息。
 * @param pwd
 * @param nick
 * @param name
 * @return
 */
public String SetNotice(String pwd,String nick,String name){

	// Posts a notice to the named user with fixed type "6", a fixed title and the sender
	// "haoyoujie". No session token is sent.
	String url = "http://open.haoyoujie.com/api/notice/add";
	List<Parameter> pa = new ArrayList<Parameter>();
	List<BasicNameValuePair> pa_post = new ArrayList<BasicNameValuePair>();

	String content = "欢迎注册好友街，我们已经为您开通了账号，用户名："+ nick +"密码："+ pwd + "你可以在设置里面更改密码";
	
	pa_post.add(new BasicNameValuePair("name",name));
	pa_post.add(new BasicNameValuePair("type","6"));
	pa_post.add(new BasicNameValuePair("title","注册通知"));
	pa_post.add(new BasicNameValuePair("fromer", "haoyoujie"));
	pa_post.add(new BasicNameValuePair("content",content));

	
	WeiboRequest req = new WeiboRequest();
	
	String res = null;
	
	try {
		res = req.syncRequest(url, "POST", null, pa,pa_post,null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}



//set complaint 
public String SetComplaint(String question){
   // Submits feedback through a POST. The question is URL-encoded, and a null question throws to
   // the caller. The token comes from UserData.
   String url = "http://open.haoyoujie.com/api/other/question";
   String httpMethod = "POST";
	List<Parameter> parameters = new ArrayList<Parameter>();
	List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
	
	parameters_post.add(new BasicNameValuePair("token",UserData.getInstance().token));
	 try {
		parameters_post.add(new BasicNameValuePair("question",URLEncoder.encode(question,"UTF-8")));
	} catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	}

	
	WeiboRequest request = new WeiboRequest();

	String res = null;
	try {
		//sync request
		res = request
				.syncRequest(url, httpMethod, null, parameters, parameters_post,null);
	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;

}


//设置位置权限。

public String privacy_position(int position){
	// Sets the position-privacy level. The int becomes text, so 2 is sent as "2".
	String url = "http://open.haoyoujie.com/api/user/privacy_position_v2";
	List<Parameter> parameters = new ArrayList<Parameter>();
	parameters.add(new Parameter("token",UserData.getInstance().token));
	parameters.add(new Parameter("position",new String(position+"")));
	WeiboRequest request = new WeiboRequest();
	String res = null;

	try {
		res = request.syncRequest(url, "GET", null, parameters,null,null);
	} catch (Exception e) {
		e.printStackTrace();
	}

	return res;
}

/**
 * One of three calls to the same background endpoint. This one selects a built-in background by
 * its item number, so pos 3 is posted as "3".
 */
public String update_user_bg(ResultType resultType,String token,int pos){
	
	String strFormat = "";
	String url = "http://open.haoyoujie.com/api/user/update_background_v2";

	List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	List<Parameter> params = new ArrayList<Parameter>();
	if (resultType == ResultType.ResultType_Xml) {
		strFormat = "xml";
	} else if (resultType == ResultType.ResultType_Json) {
		strFormat = "json";
	} else {
		return "";
	}
	
	parameters.add(new BasicNameValuePair("format",strFormat));
	parameters.add(new BasicNameValuePair("token", token));
	parameters.add(new BasicNameValuePair("item",String.valueOf(pos)));

	
	WeiboRequest request = new WeiboRequest();

	String res = null;
	try {
		res = request.syncRequest(url, "POST", null, params,parameters,null);
	} catch (Exception e) {
		// Failures are reported through Log.e with only the exception message, not a stack trace,
		// and res stays null.
		Log.e(e.getMessage());
	}

	return res;
	
}
/**
 * Uploads a background image. Like Head_Update, pic goes in the files list while format and token
 * are form fields.
 */
public String set_bg(String token,String pic){

	
	String url = "http://open.haoyoujie.com/api/user/update_background_v2";
	
	List<Parameter> files = new ArrayList<Parameter>();
	files.add(new Parameter("pic", pic));	
	
	List<Parameter> parameters = new ArrayList<Parameter>();
	List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
	String httpMethod = "POST";
	parameters_post.add(new BasicNameValuePair("format", "json"));
	parameters_post.add(new BasicNameValuePair("token", token));
	String res = null;
	WeiboRequest request = new WeiboRequest();
	try {
		// sync request
		res = request.syncRequest(url, httpMethod, null, parameters, parameters_post,files);

	} catch (Exception e) {
		Log.e(e.getMessage());
	}

	return res;

}

/**
 * Selects the background by album id and posts it as "album_id". The endpoint is the same one
 * update_user_bg and set_bg use.
 */
public String set_user_bg(ResultType resultType,String token,String id){
	
	String strFormat = "";
	String url = "http://open.haoyoujie.com/api/user/update_background_v2";

	List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	List<Parameter> params = new ArrayList<Parameter>();
	if (resultType == ResultType.ResultType_Xml) {
		strFormat = "xml";
	} else if (resultType == ResultType.ResultType_Json) {
		strFormat = "json";
	} else {
		return "";
	}
	
	parameters.add(new BasicNameValuePair("format",strFormat));
	parameters.add(new BasicNameValuePair("token", token));
	parameters.add(new BasicNameValuePair("album_id",id));

	
	WeiboRequest request = new WeiboRequest();

	String res = null;
	try {
		res = request.syncRequest(url, "POST", null, params,parameters,null);
	} catch (Exception e) {
		Log.e(e.getMessage());
	}

	return res;
	
}

/**
 * Records a visit to the uid's profile through a POST. Failures are logged by message only.
 */
public String addVisitor(String token,String uid){
	
	String url = "http://open.haoyoujie.com/api/friends/addvisitor";
	
	List<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
	List<Parameter> params = new ArrayList<Parameter>();
	

	parameters.add(new BasicNameValuePair("format","json"));
	parameters.add(new BasicNameValuePair("token", token));
	parameters.add(new BasicNameValuePair("uid", uid));
	
	WeiboRequest request = new WeiboRequest();

	String res = null;
	try {
		res = request.syncRequest(url, "POST", null, params,parameters,null);
	} catch (Exception e) {
		Log.e(e.getMessage());
	}
	
	return res;
	
}

/**
		 * 获得自己有评论的微博
		 * @param start
		 * @param num
		 * @return
		 */
	public String getMineWeibo(int start,int num){
		// Fetches the user's posts that have comments. start and num become text (e.g. 0 and 10
		// give "0" and "10"), and the token comes from UserData.
		String url = "http://open.haoyoujie.com/api/t/havecomments_v2";
		List<Parameter> pa = new ArrayList<Parameter>();
		pa.add(new Parameter("token", UserData.getInstance().token));
		pa.add(new Parameter("format", "json"));
		pa.add(new Parameter("start",new String( start+"")));
		pa.add(new Parameter("num", new String( num+"")));
		
		String res = null;
		WeiboRequest request = new WeiboRequest();
		try {
			// sync request
			res = request.syncRequest(url, "GET", null, pa, null,null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

/*
 * 获取自己的微博，包括自己发表的微博以及转播别人的微博
 */
public String getMyWeibo(String token,int pageflag,long lastid,int reqnum,int type,String name,int contenttype,int accesslevel
		,int fetchreply,int fetchreplynum){
	// Uses the same endpoint as getHomeMsg, but exposes every paging and filter field. The long
	// lastid is sent as "pagetime".
	String url = "http://open.haoyoujie.com/api/statuses/home_timeline";
	List<Parameter> pa = new ArrayList<Parameter>();
	pa.add(new Parameter("token",token));
	pa.add(new Parameter("format", "json"));
	pa.add(new Parameter("pageflag", new String( pageflag+"")));
	pa.add(new Parameter("pagetime", new String( lastid+"")));
	pa.add(new Parameter("reqnum", new String(reqnum+"")));
	pa.add(new Parameter("type",new String(type+"")));
	// name is added only when it is non-null and non-empty. The remaining int options are always
	// sent.
	if(!TextUtils.isEmpty(name))
	  pa.add(new Parameter("name", name));
	pa.add(new Parameter("contenttype", new String( contenttype+"")));
	pa.add(new Parameter("accesslevel",  new String(accesslevel+"")));
	pa.add(new Parameter("fetchreply",  new String(fetchreply+"")));
	pa.add(new Parameter("fetchreplynum",  new String(fetchreplynum+"")));
	
	String res = null;
	WeiboRequest request = new WeiboRequest();
	try {
		// sync request
		res = request.syncRequest(url, "GET", null, pa, null,null);

	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}
/*
 * 获取其他人的微博，包括发表的微博以及转播的微博。
 */

public String getOtherWeibo(String token,int pageflag,long lastid,int reqnum,int type,String name,int contenttype,int accesslevel
,int fetchreply,int fetchreplynum){
	// Uses the user_timeline endpoint with the same field set as getMyWeibo. Usually name picks
	// whose posts are returned, and it is skipped when empty.
	String url = "http://open.haoyoujie.com/api/statuses/user_timeline";
	List<Parameter> pa = new ArrayList<Parameter>();
	pa.add(new Parameter("token", token));
	pa.add(new Parameter("format", "json"));
	pa.add(new Parameter("pageflag", new String( pageflag+"")));
	pa.add(new Parameter("pagetime", new String( lastid+"")));
	pa.add(new Parameter("reqnum", new String(reqnum+"")));
	pa.add(new Parameter("type", new String(type+"")));
	if (!TextUtils.isEmpty(name))
	     pa.add(new Parameter("name", name));
	pa.add(new Parameter("contenttype", new String( contenttype+"")));
	pa.add(new Parameter("accesslevel",  new String(accesslevel+"")));
	pa.add(new Parameter("fetchreply",  new String(fetchreply+"")));
	pa.add(new Parameter("fetchreplynum",  new String(fetchreplynum+"")));
	String res = null;
	WeiboRequest request = new WeiboRequest();
	try {
		// sync request
		res = request.syncRequest(url, "GET", null, pa, null,null);

	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;

}

/*
 * 获取附近的微博，包括发表的微博以及转播的微博。
 * distance 查询范围，单位米；lng/lat 用户当前的经纬度。
 */

public String getNearbyWeibo(String token,int pageflag,long lastid,int reqnum,int type,String name,int contenttype,int accesslevel
,int fetchreply,int fetchreplynum,int distance,double lng,double lat){
	// Extends the timeline fields with a search radius and a point. The double coordinates are
	// turned into text, so 116.4 is sent as "116.4". A magnitude below 0.001 would appear in
	// exponent form, such as "1.0E-4".
	String url = "http://open.haoyoujie.com/api/statuses/nearby_timeline_v2";
	List<Parameter> pa = new ArrayList<Parameter>();
	pa.add(new Parameter("token", token));
	pa.add(new Parameter("format", "json"));
	pa.add(new Parameter("pageflag", new String( pageflag+"")));
	pa.add(new Parameter("pagetime", new String( lastid+"")));
	pa.add(new Parameter("reqnum", new String(reqnum+"")));
	pa.add(new Parameter("type", new String(type+"")));
	if(!TextUtils.isEmpty(name))
	  pa.add(new Parameter("name", name));
	pa.add(new Parameter("contenttype", new String( contenttype+"")));
	pa.add(new Parameter("accesslevel",  new String(accesslevel+"")));
	pa.add(new Parameter("fetchreply",  new String(fetchreply+"")));
	pa.add(new Parameter("fetchreplynum",  new String(fetchreplynum+"")));
	pa.add(new Parameter("distance",  new String(distance+"")));
	pa.add(new Parameter("lng",  new String(lng+"")));
	pa.add(new Parameter("lat",  new String(lat+"")));
	String res = null;
	WeiboRequest request = new WeiboRequest();
	try {
		// sync request
		res = request.syncRequest(url, "GET", null, pa, null,null);

	} catch (Exception e) {
		e.printStackTrace();
	}
	return res;
}

/**
 * Posts a reply to the post rpid, which is sent as "reid". content is posted raw, mpid is sent
 * even when null, and the token comes from UserData.
 */
public String reply(String rpid,String content,double lng,double lat,String mpid){
	String url = "http://open.haoyoujie.com/api/t/reply";
	
	List<Parameter> parameters = new ArrayList<Parameter>();
	List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
	
	String res = null;

	WeiboRequest request = new WeiboRequest();
	
	parameters_post.add(new BasicNameValuePair("format", "json"));
	parameters_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
	// The double coordinates become text by concatenation, so 39.9 and 116.4 are posted as "39.9"
	// and "116.4".
	parameters_post.add(new BasicNameValuePair("lng",lng+""));
	parameters_post.add(new BasicNameValuePair("lat",lat+""));
	parameters_post.add(new BasicNameValuePair("content",content));
	parameters_post.add(new BasicNameValuePair("reid",rpid));
	parameters_post.add(new BasicNameValuePair("mpid",mpid));
	parameters_post.add(new BasicNameValuePair("clientip","127.0.0.1"));

	try {
		// sync request
		res = request.syncRequest(url, "POST", null, parameters,parameters_post,null);

	} catch (Exception e) {
		e.printStackTrace();
	}

	return res;
}

/**
 * Lists who liked a post, with the id sent as "blog_id". start and size become text for "start"
 * and "num".
 */
public String getPraiseList(String id,int start,int size){
	String url = "http://open.haoyoujie.com/api/t/getapprove_v2";
	
	List<Parameter> pa = new ArrayList<Parameter>();
	
	pa.add(new Parameter("token", UserData.getInstance().token));
	pa.add(new Parameter("format", "json"));
	pa.add(new Parameter("blog_id", id));
	pa.add(new Parameter("start", start+""));
	pa.add(new Parameter("num",size+""));

	WeiboRequest request = new WeiboRequest();
	
	String res = null;
	try {
		// sync request
		res = request.syncRequest(url, "GET", null, pa,null,null);

	} catch (Exception e) {
		// A failure is logged by message only, and the method returns null.
		Log.e(e.getMessage());
	}
	return res;
}


/**
 * Deletes a post by id through a POST. The token comes from UserData, so the deletion applies to
 * the stored session's account.
 */
public String delWeibo(String id){
	String url = "http://open.haoyoujie.com/api/t/del";
	
	List<Parameter> parameters = new ArrayList<Parameter>();
	List<BasicNameValuePair> parameters_post = new ArrayList<BasicNameValuePair>();
	
	String res = null;

	WeiboRequest request = new WeiboRequest();
	
	parameters_post.add(new BasicNameValuePair("format", "json"));
	parameters_post.add(new BasicNameValuePair("token", UserData.getInstance().token));
	parameters_post.add(new BasicNameValuePair("id",id));
	try {
		// sync request
		res = request.syncRequest(url, "POST", null, parameters,parameters_post,null);

	} catch (Exception e) {
		e.printStackTrace();
	}

	return res;
}

}

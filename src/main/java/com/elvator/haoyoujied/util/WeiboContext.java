/*
 * Gives the app one shared object through which server requests are made. Each method hands its
 * arguments to a single QWeiboSyncApi and returns that call's result unchanged. Callers get the
 * object from getInstance and need no setup first, and nothing but the api object is kept between
 * calls. Most methods add ResultType.ResultType_Json themselves, so callers never choose the
 * result format. Several method names differ from the api method they call, so trace a request by
 * the api name.
 */
package com.elvator.haoyoujied.util;

import com.elvator.haoyoujie.api.examples.QWeiboSyncApi;
import com.elvator.haoyoujie.api.examples.QWeiboType.ResultType;
import com.elvator.haoyoujie.gps.MLocation;
import com.elvator.haoyoujie.json.bean.User;

import java.util.List;

/**
 * 接口调用入口：每个方法对应一个服务器请求，返回服务器的 JSON 文本（失败为 null）。
 * 请求由 QWeiboSyncApi 组装，经 WeiboRequest / MyHttpClient 发出。
 */
public class WeiboContext {

	/** 服务器地址：系统属性 api.server，默认本机 */
	public static String host() {
		// The property is read on every call, so setting api.server at any time changes what the
		// next call returns; when it is unset, the built-in default comes back.
		return System.getProperty("api.server", "http://127.0.0.1:8618");
	}

	/**
	 * Created on the first getInstance call and never replaced afterwards.
	 */
	private static WeiboContext instance;

	/**
	 * There is one api object per WeiboContext, so with the singleton every request in the app
	 * goes through this same object.
	 */
	private QWeiboSyncApi api = new QWeiboSyncApi();

	/**
	 * Private, so getInstance is the only way to obtain one.
	 */
	private WeiboContext() {
	}

	/**
	 * synchronized makes the null check and the creation one step, so two threads calling first at
	 * the same time still share a single instance; every later call takes the lock too.
	 */
	public static synchronized WeiboContext getInstance() {
		if (instance == null)
			instance = new WeiboContext();
		return instance;
	}

	// 账号
	public String login(String name, String pwd) {
		return api.login(name, pwd);
	}

	public String regist(String nickname, String password, String mobile, String sex,
			String year, String month, String day, String nation, String pro, String city,
			String email, String name, String oauth_token, String oauth_token_secret,
			String oauth_verifier, String bindname, String platform, String openid,
			String access_token, String remind_in) {
		// The api call takes password first and nickname second, the reverse of this method's
		// parameter order; every later argument keeps its position.
		return api.regist(password, nickname, mobile, sex, year, month, day, nation, pro,
				city, email, name, oauth_token, oauth_token_secret, oauth_verifier, bindname,
				platform, openid, access_token, remind_in);
	}

	public String Check_Email(String email) {
		return api.Check_Email(email);
	}

	public String getPwd(String email) {
		// The result type is fixed to JSON here, while login, regist and Check_Email pass none.
		return api.getPwd(ResultType.ResultType_Json, email);
	}

	public String update_password(String token, String oldpwd, String newpwd, String isnopwd) {
		return api.update_password(ResultType.ResultType_Json, token, oldpwd, newpwd, isnopwd);
	}

	public String BindEmailPwd(String email, String pwd) {
		return api.BindEmailPwd(email, pwd);
	}

	public String GetUserByAccesToken(String openid, String platform, String access_token,
			String remind_in, String name) {
		return api.GetUserByAccesToken(openid, platform, access_token, remind_in, name);
	}

	public String set_Sync(String name, String platform, String oauth_token,
			String oauth_token_secret, String oauth_verifier, String access_token,
			String remind_in, String bindname, String openid, String uid, String uname,
			String token) {
		return api.set_Sync(name, platform, oauth_token, oauth_token_secret, oauth_verifier,
				access_token, remind_in, bindname, openid, uid, uname, token);
	}

	public String getVer() {
		// The request goes through api.getVer_num.
		return api.getVer_num();
	}

	// 资料
	public String getUserInfo(String token) {
		return api.getUserInfo(token, ResultType.ResultType_Json);
	}

	public String getOtherInfo(String token, String name, String lng, String lat, String uid) {
		// Looks a user up through api.getUserInfoByName, sending lng and lat along with name and
		// uid.
		return api.getUserInfoByName(ResultType.ResultType_Json, token, name, lng, lat, uid);
	}

	public String GetUsersInfo(String startIndex, String reqnum, String sex) {
		return api.GetUsersInfo(startIndex, reqnum, sex);
	}

	public String updateUserInfo(String token, User u) {
		// The last two api arguments are always null here, so only the token and the User reach
		// the call.
		return api.updateUserInfo(ResultType.ResultType_Json, token, u, null, null);
	}

	public String getUserUrl(String token, String uid, int size) {
		return api.getUserUrl(token, uid, ResultType.ResultType_Json, size);
	}

	public String Head_Update(String token, String pic) {
		return api.Head_Update(token, pic);
	}

	public String Head_DELETE(String token, String id) {
		// Goes through api.Head_Delete, with the id passed as given.
		return api.Head_Delete(token, id);
	}

	public String Add_Pic(String token, String pic) {
		return api.ADD_Pic(token, pic);
	}

	public String set_bg(String token, String pic) {
		return api.set_bg(token, pic);
	}

	public String update_user_bg(String token, int pos) {
		return api.update_user_bg(ResultType.ResultType_Json, token, pos);
	}

	public String privacy_position(int position) {
		return api.privacy_position(position);
	}

	public String privact_update(String token, String indexset, String friendset) {
		return api.privact_update(ResultType.ResultType_Json, token, indexset, friendset);
	}

	public String set_position(MLocation loc, String token) {
		// The location object comes first and the token last, unlike most calls here.
		return api.set_position(loc, ResultType.ResultType_Json, token);
	}

	// 找朋友
	public String getUsersByCon(String token, String keyword, String sex, String sbirthyear,
			String ebirthyear, String ishead, String distance, String page, String province,
			String city, String lng, String lat, String uid, String order, String req,
			String email, String day) {
		// All seventeen filter values go through as strings in the same order, after the JSON
		// result type; keep that order when adding a filter.
		return api.getUsersByCon(ResultType.ResultType_Json, token, keyword, sex, sbirthyear,
				ebirthyear, ishead, distance, page, province, city, lng, lat, uid, order, req,
				email, day);
	}

	public String Get_Interest(String token, String page, String pagesize) {
		return api.Get_Interest(token, page, pagesize);
	}

	public String Get_Interest_User(String token, String page, String keyword) {
		return api.Get_Interest_User(token, page, keyword);
	}

	// 好友、访客、黑名单、收藏
	public String add_friend(String token, String uid, String groupid) {
		// Friends are added through api.addFav, with the result type placed between uid and
		// groupid.
		return api.addFav(token, uid, ResultType.ResultType_Json, groupid);
	}

	public String del_friend(String token, String uid, String groupid) {
		// Same argument order as add_friend, but through api.delFav.
		return api.delFav(token, uid, ResultType.ResultType_Json, groupid);
	}

	public String getUserFriendlist(String token, String startindex, String uid,
			String keyword, String lng, String lat, String groupid) {
		// The result type sits third, between startindex and uid.
		return api.getUserFriendlist(token, startindex, ResultType.ResultType_Json, uid,
				keyword, lng, lat, groupid);
	}

	public String set_flower(String token, String uid) {
		return api.setFlower(ResultType.ResultType_Json, token, uid);
	}

	public String addVisitor(String token, String uid) {
		return api.addVisitor(token, uid);
	}

	public String Get_Vistors(String startIndex, String reqnum, String uid) {
		return api.Get_Vistors(startIndex, reqnum, uid);
	}

	public String Del_Vistors(String nameList) {
		return api.Del_Vistors(nameList);
	}

	public String delBlackList(String token, String groupid, List<String> uids) {
		// The uid list is handed over as the same list object.
		return api.delBlackList(token, groupid, uids);
	}

	public String add_collect(String token, String name) {
		return api.add_collect(token, name, ResultType.ResultType_Json);
	}

	public String del_collect(String token, String name) {
		return api.del_collect(token, name, ResultType.ResultType_Json);
	}

	public String getMyCollection(String token, String startindex, String keyword) {
		return api.getMyCollection(ResultType.ResultType_Json, token, startindex, keyword);
	}

	public String SetComplaint(String question) {
		return api.SetComplaint(question);
	}

	// 微博
	public String addweibo(String token, String content, String pic, String mpid, String lng,
			String lat, int hide) {
		// Posting goes through api.publishMsg; the result type comes after mpid, and hide stays an
		// int.
		return api.publishMsg(token, content, pic, mpid, ResultType.ResultType_Json, lng, lat,
				hide);
	}

	public String delWeibo(String id) {
		return api.delWeibo(id);
	}

	public String getMyWeibo(String token, int pageflag, long lastid, int reqnum, int type,
			String name, int contenttype, int accesslevel, int fetchreply, int fetchreplynum) {
		// getMyWeibo and getOtherWeibo take the same ten paging and filter arguments and differ
		// only in the api method they call.
		return api.getMyWeibo(token, pageflag, lastid, reqnum, type, name, contenttype,
				accesslevel, fetchreply, fetchreplynum);
	}

	public String getOtherWeibo(String token, int pageflag, long lastid, int reqnum, int type,
			String name, int contenttype, int accesslevel, int fetchreply, int fetchreplynum) {
		return api.getOtherWeibo(token, pageflag, lastid, reqnum, type, name, contenttype,
				accesslevel, fetchreply, fetchreplynum);
	}

	public String getNearbyWeibo(String token, int pageflag, long lastid, int reqnum, int type,
			String name, int contenttype, int accesslevel, int fetchreply, int fetchreplynum,
			int distance, double lng, double lat) {
		// Adds distance and numeric coordinates to the same ten arguments that getOtherWeibo
		// takes.
		return api.getNearbyWeibo(token, pageflag, lastid, reqnum, type, name, contenttype,
				accesslevel, fetchreply, fetchreplynum, distance, lng, lat);
	}

	public String getMineWeibo(int start, int num) {
		return api.getMineWeibo(start, num);
	}

	public String getWeiboDeatil(String token, String id, int start, int num) {
		// Goes through api.GetWeiboDetail with the result type second; start and num set the page.
		return api.GetWeiboDetail(token, ResultType.ResultType_Json, id, start, num);
	}

	public String reply(String rpid, String content, double lng, double lat, String mpid) {
		// Unlike the other weibo calls here, no token is passed.
		return api.reply(rpid, content, lng, lat, mpid);
	}

	public String weibo_re_add(String token, String content, String rootid, String mpid,
			String pro, String city) {
		// Calls api.wei_re_add with the result type first.
		return api.wei_re_add(ResultType.ResultType_Json, token, content, rootid, mpid, pro,
				city);
	}

	public String weibo_praise(String token, String rootid) {
		return api.weibo_praise(ResultType.ResultType_Json, token, rootid);
	}

	public String getPraiseList(String id, int start, int size) {
		return api.getPraiseList(id, start, size);
	}

	// 活动
	public String getFunction(String token, String pid, String pro, String city) {
		return api.getFunction(token, pid, pro, city);
	}

	public String getTjFunction(String pid, String psize) {
		return api.getTjFunction(pid, psize);
	}

	public String getMyFunction(String pid, String psize) {
		return api.getMyFunction(pid, psize);
	}

	public String addFunction(String title, String addr, String sdate, String edate,
			String message, String pic, String province, String city, String lng, String lat,
			String eid) {
		return api.addFunction(title, addr, sdate, edate, message, pic, province, city, lng,
				lat, eid);
	}

	public String addFunctionLy(String token, String content, String eid, String mpid,
			String lng, String lat, String reid) {
		// Event messages are posted through api.publishLy; reid is passed last, after the
		// coordinates.
		return api.publishLy(token, content, eid, ResultType.ResultType_Json, mpid, lng, lat,
				reid);
	}

	public String GetEventLyList(String pageinfo, String pageflag, String eid, String token) {
		// Calls api.GetEventList, with the result type as the last argument.
		return api.GetEventList(pageinfo, pageflag, eid, token, ResultType.ResultType_Json);
	}

	public String GetEventUser(String eid, String pid, String token) {
		return api.GetEventUser(eid, pid, token, ResultType.ResultType_Json);
	}

	public String GetFunPicUrl(String eid) {
		return api.GetFunPicUrl(eid);
	}

	public String JoinFuncion(String token, String eid) {
		// Calls api.JoinFunction, with the result type between token and eid.
		return api.JoinFunction(token, ResultType.ResultType_Json, eid);
	}

	public String CancelJoinFuncion(String token, String eid) {
		// Calls api.CancleJoinFunction, in the same argument order as JoinFuncion.
		return api.CancleJoinFunction(token, ResultType.ResultType_Json, eid);
	}

	public String HasJoined(String token, String eid) {
		return api.HasJoined(token, eid);
	}

	public String ReportFun(String eid, String reason) {
		return api.ReportFun(eid, reason);
	}

	public String CancleFun(String eid, String reason) {
		return api.CancleFun(eid, reason);
	}

	// 系统消息
	public String GetPrivateList(String token, String page, String type) {
		// The result type goes second, between token and page.
		return api.GetPrivateList(token, ResultType.ResultType_Json, page, type);
	}

	public String Del_PriMsg(String token, String id) {
		// No result type is passed to this call.
		return api.Del_PriMsg(token, id);
	}
}

package com.elvator.haoyoujied.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.User;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's API calls through WeiboContext against the stand-in server, one group a test. */
@RunWith(RobolectricTestRunner.class)
public class WeiboContextTest {

	private final WeiboContext wc = WeiboContext.getInstance();

	@Before
	public void setUp() {
		TestServer.start();
	}

	/** Acts as this account where the client reads the token from UserData. */
	private static String as(JSONObject acc) throws Exception {
		UserData.getInstance().token = acc.getString("token");
		UserData.getInstance().uid = acc.getString("uid");
		return acc.getString("token");
	}

	private static JSONObject json(String s) throws Exception {
		return new JSONObject(s);
	}

	@Test
	public void accounts() throws Exception {
		String token = as(TestServer.account("acc@t.cn", "阿康", "pw1"));
		assertTrue(json(wc.Check_Email("acc@t.cn")).getJSONObject("data").getBoolean("ishas"));
		assertFalse(json(wc.Check_Email("no@t.cn")).getJSONObject("data").getBoolean("ishas"));
		JSONObject taken = json(wc.regist("别人", "pw", null, "2", "1991", "2", "3", null, null,
				null, "acc@t.cn", null, null, null, null, null, null, null, null, null));
		assertNotEquals(0, taken.getInt("ret"));
		JSONObject wrong = json(wc.login("acc@t.cn", "nope"));
		assertNotEquals(0, wrong.getInt("ret"));
		assertFalse(wrong.getString("msg").isEmpty());
		assertEquals(3, json(wc.getUserInfo("no-such-token")).getInt("ret"));
		assertEquals("阿康", json(wc.getUserInfo(token)).getJSONObject("data").getString("nick"));

		assertNotEquals(0, json(wc.update_password(token, "bad", "pw2", "0")).getInt("ret"));
		assertEquals("ok", json(wc.update_password(token, "pw1", "pw2", "0")).getString("msg"));
		assertEquals(0, json(wc.login("acc@t.cn", "pw2")).getInt("ret"));
		assertEquals(0, json(wc.getPwd("acc@t.cn")).getInt("ret"));
		assertEquals(-195, json(wc.getPwd("no@t.cn")).getInt("ret"));

		assertEquals("0", json(wc.BindEmailPwd("acc2@t.cn", "pw3")).getString("errcode"));
		assertEquals(0, json(wc.login("acc2@t.cn", "pw3")).getInt("ret"));
	}

	@Test
	public void profile() throws Exception {
		String token = as(TestServer.account("pro@t.cn", "小红", "pw"));
		User u = new User();
		u.setNick("小红红");
		u.setSex(2);
		u.setBirthyear(1995);
		u.setBirthMonth(5);
		u.setBirthDay(6);
		u.setHobby("登山,摄影");
		u.setIntroduction("你好");
		assertEquals(0, json(wc.updateUserInfo(token, u)).getInt("ret"));
		UserData.getInstance().initUserData(json(wc.getUserInfo(token)).getJSONObject("data"));
		assertEquals("小红红", UserData.getInstance().nick);
		assertEquals(1995, UserData.getInstance().birthYear);
		assertEquals("登山,摄影", UserData.getInstance().hobby);

		File pic = File.createTempFile("pic", ".png");
		FileOutputStream out = new FileOutputStream(pic);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		assertEquals(0, json(wc.Add_Pic(token, pic.getPath())).getInt("ret"));
		JSONArray album = json(wc.getUserUrl(token, UserData.getInstance().uid, 10)).getJSONArray("data");
		assertEquals(1, album.length());
		assertEquals(album.getJSONObject(0).getString("pic"),
				json(wc.getUserInfo(token)).getJSONObject("data").getString("head"));
		assertEquals("0", json(wc.Head_DELETE(token, album.getJSONObject(0).getString("id"))).getString("ret"));
		assertEquals(0, json(wc.getUserUrl(token, UserData.getInstance().uid, 10)).getJSONArray("data").length());

		assertEquals(0, json(wc.privacy_position(1)).getInt("ret"));
		assertEquals("1", json(wc.getUserInfo(token)).getJSONObject("data").getString("privacyposition"));
		int complaints = TestServer.start().store().complaints();
		assertEquals(0, json(wc.SetComplaint("问题 100%")).getInt("ret"));
		assertEquals(complaints + 1, TestServer.start().store().complaints());
	}

	@Test
	public void posts() throws Exception {
		JSONObject a = TestServer.account("pa@t.cn", "甲", "pw");
		JSONObject b = TestServer.account("pb@t.cn", "乙", "pw");
		String ta = as(a);
		assertEquals(0, json(wc.addweibo(ta, "今天 天气+好 100%", null, null, "1.0", "2.0", 0)).getInt("ret"));
		JSONObject post = json(wc.getMyWeibo(ta, 0, 0, 10, 0, null, 0, 0, 1, 2)).getJSONObject("data")
				.getJSONArray("info").getJSONObject(0);
		assertEquals("今天 天气+好 100%", post.getString("origtext"));
		String id = post.getString("id");

		String tb = as(b);
		assertEquals(0, json(wc.weibo_praise(tb, id)).getInt("ret"));
		assertNotEquals(0, json(wc.weibo_praise(tb, id)).getInt("ret"));
		assertEquals(0, json(wc.reply(id, "好+1", 0, 0, null)).getInt("ret"));
		assertEquals(0, json(wc.weibo_re_add(tb, "转发", id, null, null, null)).getInt("ret"));
		assertNotEquals(0, json(wc.delWeibo(id)).getInt("ret"));
		assertEquals(b.getString("uid"), json(wc.getPraiseList(id, 0, 10)).getJSONArray("data")
				.getJSONObject(0).getString("uid"));

		JSONObject detail = json(wc.getWeiboDeatil(tb, id, 0, 10)).getJSONObject("data");
		assertEquals(1, detail.getInt("praisenum"));
		assertEquals(1, detail.getInt("count"));
		assertEquals("好+1", detail.getJSONArray("replylist").getJSONObject(0).getString("origtext"));
		as(a);
		JSONObject mine = json(wc.getMineWeibo(0, 10));
		assertEquals(1, mine.getInt("count"));
		assertEquals(id, mine.getJSONObject("data").getJSONArray("info").getJSONObject(0)
				.getJSONObject("source").getString("id"));
		assertEquals(0, json(wc.delWeibo(id)).getInt("ret"));
		assertNotEquals(0, json(wc.getWeiboDeatil(ta, id, 0, 10)).getInt("ret"));
		JSONObject forward = json(wc.getMyWeibo(tb, 0, 0, 10, 0, null, 0, 1, 1, 2))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0);
		assertEquals(2, forward.getInt("type"));
	}

	@Test
	public void friends() throws Exception {
		JSONObject a = TestServer.account("fa@t.cn", "丙", "pw");
		JSONObject b = TestServer.account("fb@t.cn", "丁", "pw");
		String ta = as(a), buid = b.getString("uid");
		assertEquals(0, json(wc.add_friend(ta, buid, "2")).getInt("ret"));
		JSONArray friends = json(wc.getUserFriendlist(ta, "0", null, null, null, null, "2"))
				.getJSONObject("data").getJSONArray("info");
		assertEquals(buid, friends.getJSONObject(0).getString("uid"));
		assertEquals(0, json(wc.set_flower(ta, buid)).getInt("ret"));
		assertNotEquals(0, json(wc.set_flower(ta, buid)).getInt("ret"));
		assertEquals(0, json(wc.add_collect(ta, b.getString("name"))).getInt("ret"));
		assertEquals(0, json(wc.addVisitor(ta, buid)).getInt("ret"));
		JSONObject other = json(wc.getOtherInfo(ta, null, null, null, buid)).getJSONObject("data");
		assertTrue(other.getBoolean("isidol") && other.getBoolean("iscollect"));
		assertEquals(1, json(wc.getMyCollection(ta, "0", null)).getJSONObject("data").getJSONArray("info").length());

		assertEquals(0, json(wc.add_friend(ta, buid, "3")).getInt("ret"));
		assertEquals(0, json(wc.delBlackList(ta, "3", Arrays.asList(buid))).getInt("ret"));
		assertEquals(0, json(wc.getUserFriendlist(ta, "0", null, null, null, null, "3"))
				.getJSONObject("data").getJSONArray("info").length());

		String tb = as(b);
		assertEquals(1, json(wc.Get_Vistors("0", "10", buid)).getInt("count"));
		JSONArray mess = json(wc.GetPrivateList(tb, "1", "0")).getJSONArray("data");
		assertEquals(14, mess.getJSONObject(0).getInt("type"));
		assertEquals(2, mess.getJSONObject(1).getInt("type"));
	}

	@Test
	public void events() throws Exception {
		JSONObject a = TestServer.account("ea@t.cn", "戊", "pw");
		JSONObject b = TestServer.account("eb@t.cn", "己", "pw");
		as(a);
		assertEquals("0", json(wc.addFunction("爬山", "香山", "05-01 08:00", "05-01 18:00", "一起去",
				null, "11", "1", "116.1", "39.9", null)).getString("errcode"));
		String eid = json(wc.getMyFunction("1", "10")).getJSONObject("data").getJSONArray("info")
				.getJSONObject(0).getString("id");

		String tb = as(b);
		assertEquals("0", json(wc.JoinFuncion(tb, eid)).getString("errcode"));
		assertNotEquals("0", json(wc.JoinFuncion(tb, eid)).getString("errcode"));
		assertTrue(json(wc.HasJoined(tb, eid)).getJSONObject("data").getBoolean("joined"));
		assertEquals(2, json(wc.GetEventUser(eid, "1", tb)).getJSONObject("data").getJSONArray("info").length());
		String cid = json(wc.addFunctionLy(tb, "几点集合", eid, null, "0", "0", null)).getJSONObject("data").getString("id");
		assertEquals(0, json(wc.addFunctionLy(tb, "八点", eid, null, "0", "0", cid)).getInt("errcode"));
		JSONObject ly = json(wc.GetEventLyList("0", "0", eid, tb)).getJSONObject("data");
		assertEquals(1, ly.getInt("totalnum"));
		assertEquals("八点", ly.getJSONArray("info").getJSONObject(0).getJSONObject("subreply")
				.getJSONArray("data").getJSONObject(0).getString("origtext"));
		assertNotEquals("0", json(wc.CancleFun(eid, "下雨")).getString("errcode"));

		as(a);
		assertEquals("0", json(wc.CancleFun(eid, "下雨")).getString("errcode"));
		assertEquals(12, json(wc.GetPrivateList(tb, "1", "0")).getJSONArray("data").getJSONObject(0).getInt("type"));
	}
}

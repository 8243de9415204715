/*
 * Runs the forgot-password and bind-e-mail screens through the Screens helpers: type into a field,
 * tap the top-right button, then read the latest toast. Each case first breaks one local check,
 * then reaches the server for its error and success answers. The bind test first registers a
 * third-party account with regist and saves it as the current user through saveUserData. At the
 * end, logging in with the new address and password returns ret 0.
 */
package com.elvator.haoyoujie.ui;

import static com.elvator.haoyoujie.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Forgot password and binding an e-mail: the input checks, then the server's answers. */
@RunWith(RobolectricTestRunner.class)
public class MailTest {

	@Test
	public void getPwdSendsMailOnlyForARegisteredAddress() throws Exception {
		TestServer.account("getpwd@example.com", "找回", "secret1");
		Activity a = open(GetPwd.class);
		// A ".con" ending is caught locally with a suggestion, before any request is made.
		type(a, R.id.text_pwd_email, "getpwd@example.con");
		tap(a, R.id.btn_top_right);
		assertEquals("您要输入的是.com吧?", toast());
		type(a, R.id.text_pwd_email, "getpwd");
		tap(a, R.id.btn_top_right);
		assertEquals("请检查邮箱格式", toast());
		type(a, R.id.text_pwd_email, "nobody@example.com");
		tap(a, R.id.btn_top_right);
		// A well-formed address with no account gets the server's error, shown through the
		// errcode_195 string.
		assertEquals(a.getString(R.string.errcode_195), toast());
		type(a, R.id.text_pwd_email, "getpwd@example.com");
		tap(a, R.id.btn_top_right);
		assertEquals(a.getString(R.string.email_send_ok), toast());
	}

	@Test
	public void thirdPartyAccountBindsAnEmailToLogInWith() throws Exception {
		JSONObject res = new JSONObject(WeiboContext.getInstance().regist("微博用户", null, null,
				"1", "1990", "1", "1", null, null, null, null, null, null, null, null, "微博用户",
				"sina", "sina-bind-1", "token1", "100"));
		LoginActivity.saveUserData(res.getJSONObject("data"), RuntimeEnvironment.getApplication(),
				false);
		TestServer.account("taken@example.com", "已有", "secret1");
		Activity a = open(BindEmail.class);
		type(a, R.id.edit_bindEmail, "bind@example.con");
		type(a, R.id.edit_bindPwd, "secret2");
		tap(a, R.id.btn_top_right);
		assertEquals("您要输入的是.com吧?", toast());
		type(a, R.id.edit_bindEmail, "bind@example.com");
		// "12345" has five characters, one short of the six to fifteen the check allows.
		type(a, R.id.edit_bindPwd, "12345");
		tap(a, R.id.btn_top_right);
		assertEquals("密码长度为6到15位", toast());
		// The address already belongs to another account, so the server refuses to bind it.
		type(a, R.id.edit_bindEmail, "taken@example.com");
		type(a, R.id.edit_bindPwd, "secret2");
		tap(a, R.id.btn_top_right);
		assertEquals(a.getString(R.string.emailIsExist), toast());
		type(a, R.id.edit_bindEmail, "bind@example.com");
		tap(a, R.id.btn_top_right);
		assertEquals("绑定成功", toast());
		assertTrue(a.isFinishing());
		String login = WeiboContext.getInstance().login("bind@example.com", "secret2");
		assertEquals(0, new JSONObject(login).getInt("ret"));
	}
}

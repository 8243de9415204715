package com.elvator.haoyoujie.ui;

import static com.elvator.haoyoujie.Screens.*;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.elvator.haoyoujie.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Forgot password: the e-mail checks, then the server's answer for a known and an unknown address. */
@RunWith(RobolectricTestRunner.class)
public class GetPwdTest {

	@Test
	public void getPwdSendsMailOnlyForARegisteredAddress() throws Exception {
		TestServer.account("getpwd@example.com", "找回", "secret1");
		Activity a = open(GetPwd.class);
		type(a, R.id.text_pwd_email, "getpwd@example.con");
		tap(a, R.id.btn_top_right);
		assertEquals("您要输入的是.com吧?", toast());
		type(a, R.id.text_pwd_email, "getpwd");
		tap(a, R.id.btn_top_right);
		assertEquals("请检查邮箱格式", toast());
		type(a, R.id.text_pwd_email, "nobody@example.com");
		tap(a, R.id.btn_top_right);
		assertEquals(a.getString(R.string.errcode_195), toast());
		type(a, R.id.text_pwd_email, "getpwd@example.com");
		tap(a, R.id.btn_top_right);
		assertEquals(a.getString(R.string.email_send_ok), toast());
	}
}

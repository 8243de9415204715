/*
 * Checks the screens that report, dissolve and share an event. The host account creates an event
 * through WeiboContext, then the guest account signs in and the event id is passed to each screen
 * in the "eid" extra. A report needs a nonblank reason. Dissolving fails for the guest; after the
 * host signs in again it succeeds with result code 101, and the event is gone from its city's
 * list. Sharing without a stored access token first starts SinaOauth and keeps the share text for
 * later.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Reporting, dissolving and sharing an event: a reason is required, only its host may dissolve it. */
@RunWith(RobolectricTestRunner.class)
public class FunReportCancelTest {

	/**
	 * Polls up to 500 times, about 5 seconds, until any toast appears, and returns silently if
	 * none does. Callers reset toasts first; otherwise an older toast would end the wait at once.
	 */
	static void submit(Activity a, int top, String reason) throws Exception {
		((EditText) a.findViewById(R.id.et_reason)).setText(reason);
		a.findViewById(top).findViewById(R.id.btn_top_right).performClick();
		for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	@Test
	public void reasonRequiredAndOnlyTheHostDissolves() throws Exception {
		Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.signIn(ctx, "fun_host@example.com", "主办", "123456");
		// The event is created in region "44", "3", the same codes used to list the city's events
		// at the end.
		String eid = new JSONObject(WeiboContext.getInstance().addFunction("读书会", "图书馆", "05-06 18:00",
				"05-06 20:00", "一起读书", null, "44", "3", "113.9", "22.5", null)).getJSONObject("data").getString("id");
		TestServer.signIn(ctx, "fun_guest@example.com", "来宾", "123456");
		Intent it = new Intent().putExtra("eid", eid);

		Fun_ReportAct report = Robolectric.buildActivity(Fun_ReportAct.class, it).setup().get();
		// A reason of only a space counts as empty.
		submit(report, R.id.top_fun_report, " ");
		assertEquals("请输入举报原因", ShadowToast.getTextOfLatestToast());
		assertFalse(report.isFinishing());
		ShadowToast.reset();
		submit(report, R.id.top_fun_report, "广告");
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(report.isFinishing());

		ShadowToast.reset();
		Fun_CancleAct cancel = Robolectric.buildActivity(Fun_CancleAct.class, it).setup().get();
		submit(cancel, R.id.top_fun_cancle, "不办了");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("操作失败:"));
		assertFalse(cancel.isFinishing());

		TestServer.signIn(ctx, "fun_host@example.com", "主办", "123456");
		ShadowToast.reset();
		cancel = Robolectric.buildActivity(Fun_CancleAct.class, it).setup().get();
		submit(cancel, R.id.top_fun_cancle, "不办了");
		// A successful dissolve finishes with result code 101 for the caller.
		assertEquals(101, shadowOf(cancel).getResultCode());
		assertTrue(cancel.isFinishing());
		JSONObject city = new JSONObject(WeiboContext.getInstance().getFunction(UserData.getInstance().token, "1", "44", "3"));
		assertFalse(city.getJSONObject("data").getJSONArray("info").toString().contains("读书会"));
	}

	@Test
	public void shareSignsInToSinaFirstThenSharesTheText() throws Exception {
		// With no stored token, sharing has to go through SinaOauth first.
		UserData.getInstance().sina_access_token = null;
		Fun_ShareAct share = Robolectric.buildActivity(Fun_ShareAct.class, new Intent().putExtra("title", "读书会")
				.putExtra("eid", "1").putExtra("funPic", "")).setup().get();
		String text = ((EditText) share.findViewById(R.id.tv_content)).getText().toString();
		assertTrue(text.contains("读书会"));
		share.findViewById(R.id.top_fun_share).findViewById(R.id.btn_top_right).performClick();
		Intent next = shadowOf(share).getNextStartedActivity();
		assertEquals(SinaOauth.class.getName(), next.getComponent().getClassName());
		assertEquals("sina-token-1000001", next.getStringExtra("access_token"));
		// Form 3 and the kept text tell the sign-in flow what to share once it returns.
		assertEquals(3, UserData.getInstance().sina_oauth_form);
		assertEquals(text, UserData.getInstance().fun_share_txt);
	}
}

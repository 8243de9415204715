/*
 * Drives the event screens the way a user does and checks what the server stored. Each step clicks
 * a row on the main event screen. opened builds the activity that click started, and back returns
 * that child's result to its parent. After saving, the test reads the signed-in user's event list
 * from WeiboContext. The tests cover three cases: creating an event across the title, content,
 * time and place screens; editing an event from its detail screen while its times and place are
 * kept; and refusing empty fields with a toast while the screen stays open.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Creating an event through its screens (title, content, time, place), and the checks on empty fields. */
@RunWith(RobolectricTestRunner.class)
public class AddOrUpdateFunTest {

	/** The screen `from` started last, built and shown. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// Only peeks, so the request stays queued for back to take once the child has finished.
		Intent it = shadowOf(from).peekNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	/** Hands the result `child` finished with back to `from`. */
	static void back(Activity from, Activity child) {
		// Passes the child's result code and result intent to the parent, as the system does when
		// the child finishes.
		ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
		shadowOf(from).receiveResult(req.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	static void done(Activity a, int top) {
		// Several screens use the same top-right button id, so it is looked up inside the given
		// top bar.
		a.findViewById(top).findViewById(R.id.btn_top_right).performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * One round trip: open the text editor from a row, type, confirm, and hand the text back to
	 * the main screen.
	 */
	static void edit(AddOrUpdateFunAct add, int row, String s) {
		add.findViewById(row).performClick();
		AddorUpdateFunEditAct e = opened(add, AddorUpdateFunEditAct.class);
		((EditText) e.findViewById(R.id.content)).setText(s);
		done(e, R.id.edit_top);
		back(add, e);
	}

	@Test
	public void createThroughTheScreens() throws Exception {
		final AddOrUpdateFunAct add = Robolectric.buildActivity(AddOrUpdateFunAct.class).setup().get();
		TestServer.signIn(add, "fun_maker@example.com", "阿发", "123456");
		// The region codes are set by hand on the location singleton, which the saved event reads.
		// The latitude is later expected to match MyLocation's position within 1e-4.
		MyLocation.getInstance(add).province_code = "44";
		MyLocation.getInstance(add).city_code = "3";
		assertEquals("创建活动", text(add, R.id.ww_top_center));

		edit(add, R.id.fun_title_ly, "周末爬山");
		edit(add, R.id.fun_mess_ly, "一起去爬梧桐山");
		add.findViewById(R.id.fun_time_ly).performClick();
		AddorUpdateFunTimeAct time = opened(add, AddorUpdateFunTimeAct.class);
		// Each time row opens a picker dialog; the positive button accepts what the picker shows,
		// and idling runs the work it posts.
		for (int row : new int[] { R.id.fun_time_start_ly, R.id.fun_time_end_ly }) {
			time.findViewById(row).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		done(time, R.id.fun_time_top);
		back(add, time);
		// The label joins start and end as month, day and time, for example
		// "05月06日19:00~12月31日23:59".
		assertTrue(text(add, R.id.tv_fun_time).matches("\\d\\d月\\d\\d日\\d\\d:\\d\\d~\\d\\d月\\d\\d日\\d\\d:\\d\\d"));

		add.findViewById(R.id.fun_addr_ly).performClick();
		final AddorUpdateFunMapAct map = opened(add, AddorUpdateFunMapAct.class);
		((EditText) map.findViewById(R.id.edit_serach)).setText("梧桐山");
		map.findViewById(R.id.btn_sure).performClick();
		// The place search answers asynchronously, so the test waits until the map screen has
		// started the result list.
		TestServer.await(() -> shadowOf(map).peekNextStartedActivity() != null);
		FunAddrList addrs = opened(map, FunAddrList.class);
		ListView rows = (ListView) addrs.findViewById(R.id.addrlist);
		rows.performItemClick(null, 0, 0);
		// The chosen place goes back in two steps, list to map and then map to the main screen, in
		// this order.
		back(map, addrs);
		back(add, map);
		assertEquals("梧桐山", text(add, R.id.tv_fun_addr));

		done(add, R.id.aoruFun_top);
		TestServer.await(() -> add.isFinishing());
		// Reads the first entry of the list getMyFunction returns for these arguments, which is
		// expected to be the event just saved.
		JSONObject fun = new JSONObject(WeiboContext.getInstance().getMyFunction("1", "10"))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0);
		assertEquals("周末爬山", fun.getString("title"));
		assertEquals("一起去爬梧桐山", fun.getString("message"));
		assertEquals(22.540503, fun.getDouble("lat"), 1e-4);
	}

	@Test
	public void editFromTheDetailKeepsTimesAndPlace() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		TestServer.signIn(home, "fun_editor@example.com", "编辑者", "123456");
		WeiboContext wc = WeiboContext.getInstance();
		// still open when read: it ends in the last minute of the year
		JSONObject fun = new JSONObject(wc.addFunction("茶话会", "茶馆", "05-06 19:00", "12-31 23:59", "喝茶", null,
				"44", "3", "113.9", "22.5", null)).getJSONObject("data");
		// The detail screen gets the event's JSON as the "funDetail" extra.
		final Fun_Detail d = Robolectric.buildActivity(Fun_Detail.class,
				new Intent().putExtra("funDetail", fun.toString())).setup().get();
		// The button becomes 编辑 only after the screen has loaded, so the test waits for it.
		TestServer.await(() -> "编辑".equals(text(d, R.id.btn_editOrreport)));
		d.findViewById(R.id.btn_editOrreport).performClick();
		final AddOrUpdateFunAct add = opened(d, AddOrUpdateFunAct.class);
		assertEquals("编辑活动", text(add, R.id.ww_top_center));
		// The stored times "05-06 19:00" and "12-31 23:59" are shown as "05月06日19:00~12月31日23:59".
		assertEquals("05月06日19:00~12月31日23:59", text(add, R.id.tv_fun_time));
		edit(add, R.id.fun_title_ly, "品茶会");
		done(add, R.id.aoruFun_top);
		TestServer.await(() -> add.isFinishing());
		JSONObject now = new JSONObject(wc.getMyFunction("1", "10")).getJSONObject("data").getJSONArray("info")
				.getJSONObject(0);
		assertEquals("品茶会", now.getString("title"));
		// Only the title changed: the id, both dates and the address must come back from the
		// server unchanged.
		assertEquals(fun.getString("id"), now.getString("id"));
		assertEquals(fun.getString("sdate"), now.getString("sdate"));
		assertEquals(fun.getString("edate"), now.getString("edate"));
		assertEquals("茶馆", now.getString("addr"));
	}

	@Test
	public void emptyFieldsAreRefused() throws Exception {
		AddOrUpdateFunAct add = Robolectric.buildActivity(AddOrUpdateFunAct.class).setup().get();
		// Nothing has been entered, so the title check refuses first, and the screen must not
		// finish.
		done(add, R.id.aoruFun_top);
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add.findViewById(R.id.fun_mess_ly).performClick();
		AddorUpdateFunEditAct e = opened(add, AddorUpdateFunEditAct.class);
		done(e, R.id.edit_top);
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		assertFalse(e.isFinishing());

		add.findViewById(R.id.fun_time_ly).performClick();
		AddorUpdateFunTimeAct time = opened(add, AddorUpdateFunTimeAct.class);
		done(time, R.id.fun_time_top);
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		assertFalse(time.isFinishing());
	}
}

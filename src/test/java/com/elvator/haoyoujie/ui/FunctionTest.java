/*
 * Drives the event screens under Robolectric against the in-process API server that TestServer
 * sets up. Each test signs in, creates events directly through WeiboContext, then builds TFunction
 * or Fun_Detail and polls with TestServer.await until the asynchronous loads reach the views. The
 * static helpers read view text, unwrap pull-to-refresh lists, find an event's row by title and
 * open the next started activity, so assertions rest on intents and visible text. Server data and
 * the UserData singleton are shared, so signIn is repeated whenever the acting user changes, and
 * each test uses its own e-mails.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.adapter.FunctionAdapter;
import com.elvator.haoyoujie.content.TFunction;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.WeiboContext;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Events from the 活动 screen: lists, detail, join and cancel, comments and replies, participants. */
@RunWith(RobolectricTestRunner.class)
public class FunctionTest {

	/** The screen `from` started last, built and shown. */
	static <T extends Activity> T opened(Activity from, Class<T> cls) {
		// getNextStartedActivity consumes the queued intent, so successive calls walk the started
		// screens in start order; the class check fails before the wrong activity is built.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// setup() runs the lifecycle through resume, so the screen's onCreate loads start here and
		// await can drive them to completion.
		return Robolectric.buildActivity(cls, it).setup().get();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(View v, int id) {
		// The ids point at PullToRefreshListView wrappers; the inner ListView is the one holding
		// the adapter and its header.
		return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
	}

	/** Signs in as the app does, head included (the profile load sets it; "" = none). */
	static void signIn(Activity a, String email, String nick) throws Exception {
		// Every account uses the same password, so a later signIn with an e-mail already
		// registered only logs in.
		TestServer.signIn(a, email, nick, "123456");
		UserData.getInstance().head = "";
	}

	/** The list position (header included) of the event titled so, or -1. */
	static int row(ListView l, String title) throws Exception {
		// A list that has not loaded has no adapter yet; returning -1 lets await keep polling
		// instead of throwing.
		if (l.getAdapter() == null)
			return -1;
		// The adapter is wrapped in a HeaderViewListAdapter, and the cast expects a
		// FunctionAdapter inside, whose alls rows are JSON objects.
		FunctionAdapter fad = (FunctionAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// The index is shifted by one for the header row, so the first event gives 1, the position
		// that performItemClick and getView expect; -1 covers both an absent and a not-yet-loaded
		// event.
		for (int i = 0; fad != null && i < fad.alls.size(); i++)
			if (title.equals(fad.alls.get(i).getString("title")))
				return i + 1;
		return -1;
	}

	static Button topRight(Activity a, int top) {
		// Scoping the lookup to the given top bar picks that bar's btn_top_right rather than the
		// first match in the window.
		return (Button) a.findViewById(top).findViewById(R.id.btn_top_right);
	}

	@Test
	public void listsDetailJoinCommentParticipantsDissolve() throws Exception {
		final SuperActivity home = Robolectric.buildActivity(SuperActivity.class).setup().get();
		MyLocation loc = MyLocation.getInstance(home);
		// Without a location fix, fixed codes are filled in so the event is created with the same
		// codes the city list then queries.
		if (loc.province_code == null || loc.city_code == null) {
			loc.province_code = "44";
			loc.city_code = "5";
		}
		// The guest exists before the host signs in, so switching to the guest later only logs in.
		TestServer.account("fun_guest3@example.com", "小贝", "123456");
		signIn(home, "fun_host3@example.com", "阿发");
		// The event is created while the host is signed in, which is why the 我的 row below reads 我
		// and 创建了.
		WeiboContext.getInstance().addFunction("夜跑", "人才公园", "05-06 19:00", "05-06 21:00", "一起夜跑", null,
				loc.province_code, loc.city_code, "113.9", "22.5", null);

		// 活动: the recommended pages, then the city and "my" lists show it
		final TFunction fun = new TFunction(home);
		home.setContentView(fun);
		final ViewPager pages = (ViewPager) fun.findViewById(R.id.guidePages);
		// The recommended pages arrive asynchronously; the pager has children only once that
		// answer has been applied.
		TestServer.await(() -> pages.getAdapter() != null && pages.getChildCount() > 0);
		ViewGroup bar = (ViewGroup) fun.findViewById(R.id.nav_bar_fun);
		final ListView city = list(fun.findViewById(R.id.vf_city_fun), R.id.listView_vistors);
		final ListView mine = list(fun.findViewById(R.id.vf_my_fun), R.id.listView_vistors);
		// The nav bar tabs react to an ACTION_DOWN touch, not a click; child 1 loads the city list
		// and child 2 the user's own list.
		bar.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestServer.await(() -> row(city, "夜跑") > 0);
		bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		TestServer.await(() -> row(mine, "夜跑") > 0);
		View row = mine.getAdapter().getView(row(mine, "夜跑"), null, mine);
		assertEquals("我", text(row, R.id.tv_name));
		assertEquals("创建了", text(row, R.id.tv_corj));

		// a recommended page opens the recommended detail, which loads its pictures and comments
		View page = pages.getChildAt(0);
		// Comparing the detail title with the page's title shows the detail received that page's
		// event.
		page.performClick();
		final Fun_Tj_Detail tj = opened(home, Fun_Tj_Detail.class);
		assertEquals(text(page, R.id.tv_title), text(tj.getWindow().getDecorView(), R.id.tv_titletj));
		// The comment count header is rewritten only after the comments answer arrives, so its 评论（
		// prefix marks the load as done.
		TestServer.await(() -> text(tj.getWindow().getDecorView(), R.id.tv_replytj).startsWith("评论（"));

		// another user opens it from the city list: join, participants, cancel
		signIn(home, "fun_guest3@example.com", "小贝");
		city.performItemClick(null, row(city, "夜跑"), 0);
		final Fun_Detail d = opened(home, Fun_Detail.class);
		final Button join = topRight(d, R.id.funDetail_top);
		// 报名 appears once the detail has loaded the guest's non-member state; waiting for it makes
		// the click act on loaded data.
		TestServer.await(() -> "报名".equals(join.getText().toString()));
		assertEquals("举报", text(d.getWindow().getDecorView(), R.id.btn_editOrreport));
		join.performClick();
		TestServer.await(() -> "退出".equals(join.getText().toString()));
		assertEquals("查看(1)", text(d.getWindow().getDecorView(), R.id.btn_lookperson));
		d.findViewById(R.id.btn_lookperson).performClick();
		FunctionPersoned people = opened(d, FunctionPersoned.class);
		final ListView pl = list(people.getWindow().getDecorView(), R.id.listView_funpresoned);
		// At least three rows are awaited before reading index 2, where the guest is expected to
		// appear.
		TestServer.await(() -> pl.getAdapter() != null && pl.getCount() >= 3);
		assertEquals("小贝", text(pl.getAdapter().getView(2, null, pl), R.id.textView_item_friend_nick));
		// The same button now withdraws, bringing the participant count back to 查看(0).
		join.performClick();
		TestServer.await(() -> "报名".equals(join.getText().toString()));
		assertEquals("查看(0)", text(d.getWindow().getDecorView(), R.id.btn_lookperson));

		// a comment, then a reply to it; an empty one sends nothing
		d.findViewById(R.id.btn_pl).performClick();
		// Submitting with an empty input must not show the progress dialog, which shows no request
		// was sent.
		d.findViewById(R.id.btn_submit_im).performClick();
		assertFalse(d.pd.isShowing());
		((EditText) d.findViewById(R.id.et_content)).setText("我也去");
		d.findViewById(R.id.btn_submit_im).performClick();
		// lyad exists only after the comments load returns, so it is null-checked before counting.
		TestServer.await(() -> d.lyad != null && d.lyad.getCount() == 1);
		// the adapter gives each row's 回复 the row's position as its id
		((ViewGroup) d.findViewById(R.id.list_reply)).getChildAt(0).findViewById(0).performClick();
		((EditText) d.findViewById(R.id.et_content)).setText("几点集合?");
		d.findViewById(R.id.btn_submit_im).performClick();
		// The reply lands in the first comment's re-reply list, not as a second top-level comment.
		TestServer.await(() -> d.list_reply.get(0).getReReplyList().size() == 1);

		// the host sees both when opening it, and dissolves it
		signIn(home, "fun_host3@example.com", "阿发");
		city.performItemClick(null, row(city, "夜跑"), 0);
		// Opening the event afresh as the host shows that the comment and reply came back from the
		// server rather than from the guest's screen state.
		final Fun_Detail h = opened(home, Fun_Detail.class);
		TestServer.await(() -> h.lyad != null && h.lyad.getCount() == 1);
		assertEquals("几点集合?", h.list_reply.get(0).getReReplyList().get(0).getOrigtext());
		assertEquals("解散", topRight(h, R.id.funDetail_top).getText().toString());
		topRight(h, R.id.funDetail_top).performClick();
		final Fun_CancleAct cancel = opened(h, Fun_CancleAct.class);
		((EditText) cancel.findViewById(R.id.et_reason)).setText("下雨");
		// After the server accepts, Fun_CancleAct finishes; the test then hands result code 101 to
		// h itself, and h finishing shows it acts on that result. The city list, reloaded by the
		// broadcast, must then drop the event.
		topRight(cancel, R.id.top_fun_cancle).performClick();
		TestServer.await(() -> cancel.isFinishing());
		shadowOf(h).receiveResult(shadowOf(h).getNextStartedActivityForResult().intent, 101, null);
		assertTrue(h.isFinishing());
		// the lists reload on the broadcast; the dissolved event is gone from the city list
		TestServer.await(() -> row(city, "夜跑") < 0);
	}

	/** A failed 推荐 load ends its spinner; the city tab waits for the location without holding up the screen. */
	@Test
	public void aFailedLoadEndsTheSpinnerAndTheCityTabWaitsForTheLocation() throws Exception {
		SuperActivity home = Robolectric.buildActivity(SuperActivity.class).setup().get();
		signIn(home, "fun_walker@example.com", "走走");
		WeiboContext.getInstance().addFunction("爬山", "梧桐山", "05-06 09:00", "05-06 17:00", "爬山", null,
				"44", "3", "114.2", "22.6", null);
		// Every request now gets an HTML page with status 200, so the 推荐 load fails on the
		// answer's content rather than on the connection.
		TestServer.answerWithAnErrorPage();
		TFunction fun;
		try {
			fun = new TFunction(home);
			home.setContentView(fun);
			final View spinner = fun.findViewById(R.id.vf_tj_fun).findViewById(R.id.load_progress);
			// The spinner turning GONE is the visible sign that the failure path ran.
			TestServer.await(() -> spinner.getVisibility() == View.GONE);
		} finally {
			// The finally block restores the API setting even when the wait throws, so later steps
			// and tests are not left on the error page.
			TestServer.start();
		}

		final MyLocation loc = MyLocation.getInstance(home);
		// Clearing both codes sends the city tab down the path that waits for a location.
		loc.province_code = null;
		loc.city_code = null;
		final ListView city = list(fun.findViewById(R.id.vf_city_fun), R.id.listView_vistors);
		long start = System.currentTimeMillis();
		((ViewGroup) fun.findViewById(R.id.nav_bar_fun)).getChildAt(1)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// The touch must return within 2 seconds, showing the wait for a location does not block
		// the main thread.
		assertTrue(System.currentTimeMillis() - start < 2000);
		TestServer.await(() -> loc.city_code != null);
		// This advances the main looper's clock by 3 seconds, running posts delayed up to that
		// long that plain idling leaves queued.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		TestServer.await(() -> row(city, "爬山") > 0);
	}

	@Test
	public void theFooterLoadsTheNextCommentsPage() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		signIn(home, "fun_talker@example.com", "话多");
		WeiboContext wc = WeiboContext.getInstance();
		JSONObject fun = new JSONObject(wc.addFunction("聊天", "咖啡馆", "05-06 19:00", "05-06 21:00", "聊", null,
				"44", "5", "113.9", "22.5", null)).getJSONObject("data");
		// Twelve comments fill the first page of 10 that the wait below expects and leave 2 for
		// the second page.
		for (int i = 0; i < 12; i++)
			wc.addFunctionLy(UserData.getInstance().token, "第" + i + "条", fun.getString("id"), null, "0", "0", null);
		// The detail is started directly from the created event's JSON in the funDetail extra.
		final Fun_Detail d = Robolectric.buildActivity(Fun_Detail.class,
				new Intent().putExtra("funDetail", fun.toString())).setup().get();
		TestServer.await(() -> d.lyad != null && d.lyad.getCount() == 10);
		final ViewGroup rows = (ViewGroup) d.findViewById(R.id.list_reply);
		// The footer is the last child of list_reply; clicking it requests the next page.
		rows.getChildAt(rows.getChildCount() - 1).performClick(); // 更多
		TestServer.await(() -> d.lyad.getCount() == 12);
		// With all 12 loaded, the footer is removed from the rows.
		assertEquals(-1, rows.indexOfChild(d.footbarView));
	}

	@Test
	public void anEventPastItsEndTimeTakesOnlyComments() throws Exception {
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		signIn(home, "fun_late@example.com", "晚到");
		// Start and end are the current minute in MM-dd HH:mm, so the event has reached its end
		// when the detail opens.
		String now = new SimpleDateFormat("MM-dd HH:mm").format(new Date());
		JSONObject fun = new JSONObject(WeiboContext.getInstance().addFunction("早茶", "茶楼", now, now, "喝早茶", null,
				"44", "5", "113.9", "22.5", null)).getJSONObject("data");
		Fun_Detail d = Robolectric.buildActivity(Fun_Detail.class,
				new Intent().putExtra("funDetail", fun.toString())).setup().get();
		// On an event past its end, this button shows 活动已过期, while the comment input stays
		// visible.
		d.findViewById(R.id.btn_editOrreport).performClick();
		assertEquals("活动已过期", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.tl_input).getVisibility());
	}

	@Test
	public void blockedEventIsReadOnly() throws Exception {
		// The extra holds only an id and a host gid, and only create() runs, so the blocked check
		// and its toast must happen in onCreate.
		Fun_Detail d = Robolectric.buildActivity(Fun_Detail.class,
				new Intent().putExtra("funDetail", "{\"id\":\"1\",\"host\":{\"gid\":\"4\"}}")).create().get();
		assertEquals("抱歉,该活动已经被屏蔽", ShadowToast.getTextOfLatestToast());
		// With no listener on the comment button, the screen takes no new comments.
		assertFalse(d.findViewById(R.id.btn_pl).hasOnClickListeners());
	}
}

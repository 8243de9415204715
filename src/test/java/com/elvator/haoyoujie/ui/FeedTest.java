/*
 * Runs posts and collected users through the app's screens, with a server reached through
 * TestServer and WeiboContext. setUp signs in the same account before each test. Screens load
 * asynchronously, so waitFor idles the main looper and polls a condition. rows and texts flatten
 * each list row into its TextView texts, which the assertions search. The tests cover publishing a
 * post and seeing it in the feed, its detail and the replies tab. They also cover paging after a
 * praise, the order of the nearby tab, replies, praises, forwarding and deleting in the detail
 * screen, per-user post lists, and the collected-people tab.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.Screens;
import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.content.TCollection;
import com.elvator.haoyoujie.content.WeiboInfo;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.widget.PressNavigationBar;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Feed, post detail and the collection through the app's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	private Application app;
	/**
	 * The signed-in account's JSON; its token is used to act as this user again after posting as
	 * someone else.
	 */
	private JSONObject me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		me = TestServer.signIn(app, "feed@t.cn", "阿飞", "pw");
	}

	/**
	 * Polls up to 700 times, about 10.5 seconds of sleep plus the work, idling the main looper
	 * each round so posted callbacks run. On timeout it fails and reports the latest toast.
	 */
	private static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 700; i++) {
			ShadowLooper.idleMainLooper();
			if (c.call())
				return;
			Thread.sleep(15);
		}
		fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** The text of every TextView under v, joined. */
	private static String texts(View v) {
		// Walks the tree depth-first in child order. A TextView adds its text plus "|", and a view
		// that is neither a TextView nor a group adds nothing.
		if (v instanceof TextView)
			return ((TextView) v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/** The texts of a list's data rows, as its adapter draws them. */
	private static String rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		StringBuilder sb = new StringBuilder();
		// Skips header and footer rows and builds each row fresh with a null convert view; a list
		// without an adapter gives "".
		for (int i = lv.getHeaderViewsCount(); a != null && i < a.getCount() - lv.getFooterViewsCount(); i++)
			sb.append(texts(a.getView(i, null, lv))).append('\n');
		return sb.toString();
	}

	@Test
	public void publishedPostShowsInTheFeedAndOpensItsDetail() throws Exception {
		NewHyjActivity host = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// Side-bar group 1, item 1 opens the feed, which becomes the host's current view.
		NewHyjActivity.performItemClick(1, 1); // side bar: 动态
		WeiboInfo feed = (WeiboInfo) host.getCurrentView();
		feed.findViewById(R.id.btn_del).performClick(); // the publish button
		Intent pi = shadowOf(host).getNextStartedActivity();
		PublishWeiboAct pub = Robolectric.buildActivity(PublishWeiboAct.class, pi).setup().get();
		((EditText) pub.findViewById(R.id.content)).setText("第一条动态");
		Gallery.path = Screens.photo(64, 48); // and a photo from the gallery
		// The authority "gallery.test" matches the URI handed back as the picked image below, so
		// the screen's query reaches Gallery.
		Robolectric.buildContentProvider(Gallery.class).create("gallery.test");
		pub.findViewById(R.id.ib_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		// Delivers the gallery pick as an OK result with the image URI, as the system would after
		// the picker closes.
		shadowOf(pub).receiveResult(shadowOf(pub).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		pub.findViewById(R.id.btn_top_right).performClick();
		waitFor(pub::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

		// its broadcast reloads the feed
		ListView lv = (ListView) feed.findViewById(android.R.id.list);
		waitFor(() -> rows(lv).contains("第一条动态"));
		assertTrue(rows(lv).contains("阿飞"));
		assertTrue(rows(lv).contains("来自Android客户端"));
		// Adapter position 1 is the first post, the same row the item click below opens; "64x48"
		// is the size of the photo made above.
		waitFor(() -> Screens.pictures(lv.getAdapter().getView(1, null, lv).findViewById(R.id.iv_content)).contains("64x48"));

		lv.performItemClick(null, 1, 0);
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(WeiBoDetailAct.class.getName(), it.getComponent().getClassName());
		WeiBoDetailAct detail = Robolectric.buildActivity(WeiBoDetailAct.class, it).setup().get();
		waitFor(() -> "阿飞".contentEquals(((TextView) detail.findViewById(R.id.tv_nick)).getText()));
		assertEquals("阿飞的动态", ((TextView) detail.findViewById(R.id.ww_top_center)).getText().toString());
		waitFor(() -> Screens.pictures(detail.findViewById(R.id.iv_content)).contains("64x48"));

		// another user's comment on it shows under 与我相关 with the post it answers
		JSONObject other = TestServer.account("fan@t.cn", "粉丝", "pw");
		UserData.getInstance().token = other.getString("token");
		// The reply is sent under the other account's token, using the post id the detail intent
		// carried as "data". The token is then switched back, so the tab below loads for the
		// author.
		WeiboContext.getInstance().reply(it.getStringExtra("data"), "好看", 0, 0, "");
		UserData.getInstance().token = me.getString("token");
		PressNavigationBar bar = (PressNavigationBar) feed.findViewById(R.id.nav_bar);
		// A bare ACTION_DOWN on the bar's third child is enough to switch to that tab.
		bar.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ViewGroup mine = (ViewGroup) feed.findViewById(R.id.vf_content3);
		assertEquals(View.VISIBLE, mine.getVisibility());
		ListView mlv = (ListView) mine.findViewById(android.R.id.list);
		waitFor(() -> rows(mlv).contains("评论:好看"));
		assertTrue(rows(mlv).contains("阿飞:第一条动态"));
	}

	@Test
	public void afterAPraiseTheFooterAddsNoPostTwice() throws Exception {
		String token = TestServer.signIn(app, "more@t.cn", "多多", "pw").getString("token");
		// Eleven posts are one more than the index of the 更多 row below assumes for the first page.
		for (int i = 1; i <= 11; i++)
			WeiboContext.getInstance().addweibo(token, "第" + i + "条", null, "", "0", "0", 1);
		NewHyjActivity host = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		NewHyjActivity.performItemClick(1, 1); // side bar: 动态
		ListView lv = (ListView) host.getCurrentView().findViewById(android.R.id.list);
		waitFor(() -> rows(lv).contains("第11条"));
		// The reply button opens the row's options, which show the praise button clicked next.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.btn_reply).performClick(); // its options
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_praise).performClick();
		waitFor(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		// With h header rows, positions h to h+9 hold the ten first-page posts, and h+10 is the 更多
		// row.
		View more = lv.getAdapter().getView(lv.getHeaderViewsCount() + 10, null, lv); // 更多
		more.performClick();
		// The footer's progress bar is hidden again once the next page has been added.
		waitFor(() -> more.findViewById(R.id.refPb).getVisibility() == View.GONE);
		String[] shown = rows(lv).split("\n");
		// Splitting on newlines gives one entry per row, and the set drops duplicates, so equal
		// sizes mean no post is listed twice; the message prints all rows.
		assertEquals(rows(lv), shown.length, new java.util.HashSet<>(java.util.Arrays.asList(shown)).size());
	}

	@Test
	public void nearbyTabShowsPostsOfNonFriendsNewestFirst() throws Exception {
		WeiboContext wc = WeiboContext.getInstance();
		// posted first: one near the position; then one farther away, the newer, which shows first
		wc.addweibo(TestServer.account("near@t.cn", "邻居", "pw").getString("token"), "福田的动态",
				null, null, "114.05", "22.54", 1);
		wc.addweibo(TestServer.account("far@t.cn", "远方", "pw").getString("token"), "海口的动态",
				null, null, "110.34", "20.04", 1);
		NewHyjActivity host = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// The nearby query needs the position, so the test waits until MyLocation holds the
		// expected latitude.
		waitFor(() -> MyLocation.getInstance(app).lat == 22.540503); // the position of the fix
		NewHyjActivity.performItemClick(1, 1); // side bar: 动态, then its 附近 tab
		View feed = host.getCurrentView();
		((ViewGroup) feed.findViewById(R.id.nav_bar)).getChildAt(1)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ListView lv = (ListView) feed.findViewById(R.id.vf_content2).findViewById(android.R.id.list);
		waitFor(() -> rows(lv).contains("海口的动态"));
		// The newer post from farther away must come before the nearer, older one.
		assertTrue(rows(lv), rows(lv).indexOf("海口的动态") < rows(lv).indexOf("福田的动态"));
	}

	private WeiBoDetailAct openDetail(String id) throws Exception {
		// The detail screen takes the post id in the "data" extra and is ready once its loading
		// bar is hidden.
		Intent it = new Intent(app, WeiBoDetailAct.class).putExtra("data", id);
		WeiBoDetailAct d = Robolectric.buildActivity(WeiBoDetailAct.class, it).setup().get();
		waitFor(() -> d.findViewById(R.id.pb_loading).getVisibility() == View.GONE);
		return d;
	}

	private static void send(WeiBoDetailAct d, String text) {
		((EditText) d.findViewById(R.id.et_content)).setText(text);
		d.findViewById(R.id.btn_submit_im).performClick();
	}

	@Test
	public void detailRepliesPraisesAndDeletes() throws Exception {
		String token = me.getString("token");
		WeiboContext wc = WeiboContext.getInstance();
		wc.addweibo(token, "要评论的动态", null, "", "0", "0", 1);
		// Takes the id of the first post in the user's own list, the one just added.
		String id = new JSONObject(wc.getMyWeibo(token, 0, 0, 1, 0, null, 0, 1, 0, 0))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0).getString("id");
		WeiBoDetailAct d = openDetail(id);
		ViewGroup replies = (ViewGroup) d.findViewById(R.id.ll_reply);

		// a comment needs text: nothing is sent
		d.findViewById(R.id.btn_reply).performClick();
		send(d, "");
		// The input row stays open when the text is empty, showing that nothing was sent.
		assertEquals(View.VISIBLE, d.findViewById(R.id.tl_input).getVisibility());

		send(d, "沙发");
		// the new rows are drawn with UserData's nick, which screens of earlier tests may rewrite
		waitFor(() -> texts(replies).contains("：沙发"));
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, d.findViewById(R.id.fl_btn).getVisibility());

		// reply to that reply: its 回复 button carries the reply's id
		View replyRow = replies.getChildAt(0);
		// The tag of the 回复 button is the reply's id; clicking it makes the next send an answer to
		// that reply.
		String replyId = (String) replyRow.findViewById(R.id.tv_reply).getTag();
		replyRow.findViewById(R.id.tv_reply).performClick();
		send(d, "楼上说得对");
		waitFor(() -> texts(replies).contains("：楼上说得对"));
		// The first child still carries the tag "layout_" plus the replied-to id, so the answer
		// was not added as a new top row.
		assertEquals("layout_" + replyId, replies.getChildAt(0).getTag());

		// both come back from the server, the second under the first
		WeiBoDetailAct again = openDetail(id);
		String shown = texts(again.findViewById(R.id.ll_reply));
		assertTrue(shown, shown.indexOf("阿飞：沙发") < shown.indexOf("阿飞：楼上说得对"));

		d.findViewById(R.id.btn_support).performClick();
		// The label turns to 赞（1）, with full-width brackets, after one praise; a second praise is
		// refused with a toast.
		waitFor(() -> "赞（1）".contentEquals(((TextView) d.findViewById(R.id.tv_support)).getText()));
		d.findViewById(R.id.btn_support).performClick();
		waitFor(() -> "你已经赞过".equals(ShadowToast.getTextOfLatestToast()));

		// Opens the list of praisers, which must include the signed-in user.
		d.findViewById(R.id.tv_view).performClick();
		Intent praisers = shadowOf(d).getNextStartedActivity();
		PraiseListAct pl = Robolectric.buildActivity(PraiseListAct.class, praisers).setup().get();
		ListView plv = (ListView) pl.findViewById(android.R.id.list);
		waitFor(() -> rows(plv).contains("阿飞"));

		d.findViewById(R.id.btn_copy).performClick(); // 转发: my new post carries it as its source
		send(d, "转发");
		waitFor(() -> "转发成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject fw = new JSONObject(wc.getMyWeibo(token, 0, 0, 1, 0, null, 0, 1, 0, 0))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0);
		assertEquals(id, fw.getJSONObject("source").getString("id"));

		// The delete button shows on the user's own post; after deleting, the detail request
		// answers with a nonzero ret.
		assertEquals(View.VISIBLE, d.findViewById(R.id.btn_top_right).getVisibility());
		d.findViewById(R.id.btn_top_right).performClick();
		waitFor(d::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNotEquals(0, new JSONObject(wc.getWeiboDeatil(token, id, 0, 10)).getInt("ret"));
	}

	@Test
	public void postListsOfMeAndOfAnotherUser() throws Exception {
		WeiboContext wc = WeiboContext.getInstance();
		JSONObject other = TestServer.account("other@t.cn", "小明", "pw");
		wc.addweibo(other.getString("token"), "小明的动态", null, "", "0", "0", 1);
		wc.addweibo(me.getString("token"), "我自己的", null, "", "0", "0", 1);

		// With no extras, the list shows the signed-in user's own posts and titles itself 我的动态.
		MyWeiboListAct mine = Robolectric.buildActivity(MyWeiboListAct.class).setup().get();
		assertEquals("我的动态", ((TextView) mine.findViewById(R.id.ww_top_center)).getText().toString());
		ListView lv = (ListView) mine.findViewById(android.R.id.list);
		waitFor(() -> rows(lv).contains("我自己的"));
		assertFalse(rows(lv).contains("小明的动态"));

		// With the other user's name in "data" and a nick, only that user's posts are listed,
		// under the title nick plus 的动态.
		Intent it = new Intent(app, MyWeiboListAct.class).putExtra("data", other.getString("name"))
				.putExtra("nick", "小明");
		MyWeiboListAct his = Robolectric.buildActivity(MyWeiboListAct.class, it).setup().get();
		assertEquals("小明的动态", ((TextView) his.findViewById(R.id.ww_top_center)).getText().toString());
		ListView hlv = (ListView) his.findViewById(android.R.id.list);
		waitFor(() -> rows(hlv).contains("小明的动态"));
		assertFalse(rows(hlv).contains("我自己的"));
	}

	@Test
	public void collectedPeopleAreListed() throws Exception {
		JSONObject other = TestServer.account("star@t.cn", "明星", "pw");
		// Adds the other account to the signed-in user's collection on the server, before the
		// screen loads.
		WeiboContext.getInstance().add_collect(me.getString("token"), other.getString("name"));

		NewHyjActivity host = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		NewHyjActivity.performItemClick(1, 2); // side bar: 好友, then its 收藏 tab
		View friends = host.getCurrentView();
		((ViewGroup) friends.findViewById(R.id.nav_bar)).getChildAt(2)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		ViewGroup tab = (ViewGroup) friends.findViewById(R.id.vf_content3);
		assertEquals(View.VISIBLE, tab.getVisibility());
		assertTrue(tab.getChildAt(0) instanceof TCollection);
		ListView lv = (ListView) tab.findViewById(android.R.id.list);
		waitFor(() -> rows(lv).contains("明星"));

		// Position 1 is the first collected user; clicking it starts UserAct with that user's uid.
		lv.performItemClick(null, 1, 0);
		Intent it = shadowOf(host).getNextStartedActivity();
		assertEquals(UserAct.class.getName(), it.getComponent().getClassName());
		assertEquals(other.getString("uid"), it.getStringExtra("uid"));
	}
}

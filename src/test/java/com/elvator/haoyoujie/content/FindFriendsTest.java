/*
 * Checks the find-friends view of the main screen against the API server. setUp creates a man and
 * a woman placed next to a fixed point, with the woman given a photo and an interest. It then
 * signs in a third account at that same point and opens NewHyjActivity, whose current view is the
 * FindFriends under test. Each test clicks through FindFriends, then uses TestServer.await until
 * the lists fill from the server. Searches yield an intent, which the test checks and then uses to
 * build the result activity. Nicks, e-mails and tags carry the suffix K, so each run makes new
 * accounts.
 */
package com.elvator.haoyoujie.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.elvator.haoyoujie.Screens;
import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.gps.MLocation;
import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujie.ui.NewHyjActivity;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.SearchResult;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.ui.Users_Xingqu;
import com.elvator.haoyoujie.widget.KeywordsFlow;
import com.elvator.haoyoujied.util.WeiboContext;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Find friends as the side bar shows it (NewHyjActivity opens FindFriends): nearby, recommended and
 * new users, the sex filter, and the condition, exact and tag searches, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {
	/**
	 * Run suffix: nanoTime modulo 10^9, written in base 36. For example, 123456789 gives "21i3v9".
	 */
	private static final String K = Long.toString(System.nanoTime() % 1000000000L, 36);
	/**
	 * The signed-in user stands at this point, and the two other users stand 0.001° of latitude
	 * further north, roughly 110 m away.
	 */
	private static final double LAT = 31.2304, LNG = 121.4737;
	private JSONObject man, woman;
	private Activity main;
	private FindFriends ff;

	/** A user near the signed-in one, with sex, birth year and interests set on the server. */
	private static JSONObject user(String nick, int sex, int year, String hobby) throws Exception {
		// account() logs the e-mail in, or registers it first. Its token then lets the user set
		// their own profile and position.
		JSONObject d = TestServer.account(nick + "@find.example", nick, "pw123456");
		User u = new User();
		u.setNick(nick);
		u.setSex(sex);
		u.setBirthyear(year);
		u.setBirthMonth(6);
		u.setBirthDay(15);
		u.setHobby(hobby);
		// Sex, a birth date of 15 June in the given year, and hobby are saved on the server under
		// the user's own token.
		WeiboContext.getInstance().updateUserInfo(d.getString("token"), u);
		MLocation loc = new MLocation();
		loc.setLatitude(LAT + 0.001);
		loc.setLongitude(LNG);
		WeiboContext.getInstance().set_position(loc, d.getString("token"));
		return d;
	}

	@Before
	public void setUp() throws Exception {
		man = user("boy" + K, 1, 1980, "");
		// Her birth year makes her 27 by calendar year whenever the test runs. The man, born 1980,
		// is older, and his hobby is empty.
		woman = user("girl" + K, 2, Calendar.getInstance().get(Calendar.YEAR) - 27, "hike" + K);
		// The 40×30 photo becomes her avatar, which the nearby row is later awaited to show.
		WeiboContext.getInstance().Head_Update(woman.getString("token"), Screens.photo(40, 30));
		// The viewer signs in last, so UserData and the saved login belong to this account.
		TestServer.signIn(RuntimeEnvironment.getApplication(), "me" + K + "@find.example", "me" + K, "pw123456");
		// The viewer sits exactly on the fixed point, with both other users close by.
		MyLocation.getInstance(null).lat = LAT;
		MyLocation.getInstance(null).lng = LNG;
		main = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// The cast holds only while FindFriends is the main screen's first view.
		ff = (FindFriends) ((NewHyjActivity) main).getCurrentView();
	}


	private static ListView list(View v, int id) {
		// Unwraps the pull-to-refresh wrapper to its inner ListView, whose adapter also counts the
		// header row.
		return ((PullToRefreshListView) v.findViewById(id)).getRefreshableView();
	}

	/** The nicks of a list's rows, by adapter position (the pull header is position 0). */
	private static List<String> nicks(AdapterView<?> lv) {
		List<String> out = new ArrayList<String>();
		Adapter a = lv.getAdapter();
		// The null check covers a list whose adapter is not yet set. Non-JSON items such as the
		// header add "", so each index here equals the adapter position: the header is at 0 and
		// the first user at 1.
		for (int i = 0; a != null && i < a.getCount(); i++)
			out.add(a.getItem(i) instanceof JSONObject ? ((JSONObject) a.getItem(i)).optString("nick") : "");
		return out;
	}

	private Intent search() throws Exception {
		// Main-looper work due within the next 100 ms runs before the sure button is clicked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		ff.findViewById(R.id.btn_sure).performClick();
		// The intent the click started, or null when it started none.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void nearbyRecommendedAndNewShowTheServersUsers() throws Exception {
		final ListView around = list(ff.tAround, R.id.listView_around);
		// Both neighbours must appear first, so the woman's later absence can only come from the
		// filter.
		TestServer.await(() -> nicks(around).contains(woman.getString("nick")) && nicks(around).contains(man.getString("nick")));
		// her avatar shows in her row, fetched from the server
		int her = nicks(around).indexOf(woman.getString("nick"));
		// getView builds a fresh row for her position. The wait lasts until that row's picture
		// reports the 40x30 size of her uploaded photo.
		TestServer.await(() -> Screens.pictures(around.getAdapter().getView(her, null, around)
				.findViewById(R.id.imageView_friendList)).contains("40x30"));

		// 筛选 男: the nearby list reloads with men only
		ff.findViewById(R.id.btn_sx).performClick();
		// Item 1 of the filter dialog is the men-only choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		TestServer.await(() -> !nicks(around).contains(woman.getString("nick")) && nicks(around).contains(man.getString("nick")));

		ff.findViewById(R.id.rb_ff_tuijian).performClick();
		final ListView tuijian = list(ff.tTuijian, R.id.listView_around);
		TestServer.await(() -> nicks(tuijian).contains(man.getString("nick")));
		// The woman is expected to be absent here as well, with the men-only filter chosen above.
		assertFalse(nicks(tuijian).contains(woman.getString("nick")));

		ff.findViewById(R.id.rb_ff_new).performClick();
		final ListView newReq = list(ff.tNewReq, R.id.listView_around);
		TestServer.await(() -> nicks(newReq).contains(man.getString("nick")));

		// a row opens that user's profile
		newReq.performItemClick(null, nicks(newReq).indexOf(man.getString("nick")), 0);
		// Clicking a row should start UserAct with the row user's uid as the "uid" extra.
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(UserAct.class.getName(), it.getComponent().getClassName());
		assertEquals(man.getString("uid"), it.getStringExtra("uid"));
	}

	@Test
	public void conditionSearchShowsTheMatchingUsers() throws Exception {
		ff.findViewById(R.id.btn_ff_search).performClick();
		// Picks the female option and an age option in the condition search; the woman is 27.
		ff.tSearchCon.findViewById(R.id.rb_s_sex_nv).performClick();
		ff.tSearchCon.findViewById(R.id.rb_s_age_25).performClick();
		Intent it = search();
		assertEquals(SearchResult.class.getName(), it.getComponent().getClassName());
		// The sex extra is "2", the same value user() gave the woman.
		assertEquals("2", it.getStringExtra("sex"));

		// The result screen is built from the search intent, just as it would be started.
		Activity result = Robolectric.buildActivity(SearchResult.class, it).setup().get();
		final ListView lv = list(result.getWindow().getDecorView(), R.id.listView_searchresult);
		TestServer.await(() -> nicks(lv).contains(woman.getString("nick")));
		assertFalse(nicks(lv).contains(man.getString("nick")));
	}

	@Test
	public void exactSearchFindsTheNick() throws Exception {
		ff.findViewById(R.id.btn_ff_search).performClick();
		ff.findViewById(R.id.rb_ff_exact).performClick();
		((EditText) ff.tSearchExact.findViewById(R.id.edit_exc_nick)).setText(man.getString("nick"));
		Intent it = search();
		// The "keyword" extra carries the typed nick unchanged.
		assertEquals(man.getString("nick"), it.getStringExtra("keyword"));

		Activity result = Robolectric.buildActivity(SearchResult.class, it).setup().get();
		final ListView lv = list(result.getWindow().getDecorView(), R.id.listView_searchresult);
		TestServer.await(() -> nicks(lv).contains(man.getString("nick")));
		assertFalse(nicks(lv).contains(woman.getString("nick")));
	}

	@Test
	public void tagSearchShowsTheServersTagsAndTheirUsers() throws Exception {
		ff.findViewById(R.id.btn_ff_search).performClick();
		ff.findViewById(R.id.rb_ff_tag).performClick();
		final KeywordsFlow flow = (KeywordsFlow) ff.tSearchTag.findViewById(R.id.keyword);
		// The tag cloud must be filled from the server before tags are typed in.
		TestServer.await(() -> flow.getChildCount() > 0);

		// two tags: a user with either one is found
		for (String tag : new String[] { "swim" + K, "hike" + K }) {
			((EditText) ff.tSearchTag.findViewById(R.id.edit_tag)).setText(tag);
			// Each click adds the tag currently in the field.
			ff.tSearchTag.findViewById(R.id.btn_tag).performClick();
		}
		Intent it = search();
		assertEquals(Users_Xingqu.class.getName(), it.getComponent().getClassName());
		// The tags are joined by a comma in the order they were added.
		assertEquals("swim" + K + ",hike" + K, it.getStringExtra("tag"));

		Activity result = Robolectric.buildActivity(Users_Xingqu.class, it).setup().get();
		final ListView lv = list(result.getWindow().getDecorView(), R.id.list_uuser_xingqu);
		TestServer.await(() -> nicks(lv).contains(woman.getString("nick")));
		// The man's empty hobby matches neither tag.
		assertFalse(nicks(lv).contains(man.getString("nick")));
	}
}

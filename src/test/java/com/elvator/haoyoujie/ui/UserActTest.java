/*
 * Drives UserAct, the profile of another user, against the in-process API server. Each test
 * creates the profile owner with TestServer.account, signs in a second user with
 * TestServer.signIn, opens UserAct with the owner's uid extra and presses its buttons. Each action
 * is checked twice: on screen by polling button text or toasts with TestServer.await, and on the
 * server through seen, which fetches the owner's profile with the viewer's token. K gives every
 * run new e-mails and nicks, so the accounts start with no friendship, flowers, collection or
 * block.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Another user's profile (UserAct with TOtherUserData): what the server holds for them, and the
 * actions that change the server's state and the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UserActTest {
	/**
	 * nanoTime modulo 10^9 in base 36 takes at most six characters, since 36^6 = 2176782336
	 * exceeds 10^9.
	 */
	private static final String K = Long.toString(System.nanoTime() % 1000000000L, 36);


	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The other user's profile as the signed-in user sees it on the server. */
	private static JSONObject seen(String token, String uid) throws Exception {
		// The viewer's token makes the isidol, iscollect and isblack flags describe the viewer's
		// relation to this user.
		return new JSONObject(WeiboContext.getInstance().getOtherInfo(token, null, "0", "0", uid))
				.getJSONObject("data");
	}

	@Test
	public void profileActionsChangeTheServerAndTheScreen() throws Exception {
		// The owner only logs in through account(), which stores nothing in the app, so the saved
		// login below belongs to the viewer.
		final JSONObject other = TestServer.account("other" + K + "@find.example", "other" + K, "pw123456");
		File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(pic);
		// An 8x8 PNG uploaded as the owner gives the album exactly one picture, which the
		// album_area wait later counts.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		WeiboContext.getInstance().Add_Pic(other.getString("token"), pic.getPath());
		final String token = TestServer.signIn(RuntimeEnvironment.getApplication(),
				"viewer" + K + "@find.example", "viewer" + K, "pw123456").getString("token");
		final String uid = other.getString("uid");

		final Activity a = Robolectric.buildActivity(UserAct.class,
				new Intent(RuntimeEnvironment.getApplication(), UserAct.class).putExtra("uid", uid)).setup().get();
		// title_name fills from the profile load; also waiting for a non-empty nick ensures the
		// remaining fields were set.
		TestServer.await(() -> text(a, R.id.title_name).equals(other.getString("nick")) && text(a, R.id.nick).length() > 0);
		assertEquals(uid, text(a, R.id.uid));
		// Both fields are checked in one string: registration sent 1990-01-01, and a new user has
		// 0 flowers.
		assertEquals("1990-01-01 0", text(a, R.id.birth) + " " + text(a, R.id.flowerNum));
		// the visit is recorded for the other user
		TestServer.await(() -> WeiboContext.getInstance().Get_Vistors("0", "10", uid).contains("viewer" + K));

		a.findViewById(R.id.btn_friend).performClick();
		TestServer.await(() -> text(a, R.id.btn_friend).equals("删除好友"));
		// The label flip alone could be local, so isidol on the server confirms the follow took
		// effect, and its reversal below confirms the unfollow.
		assertTrue(seen(token, uid).getBoolean("isidol"));
		a.findViewById(R.id.btn_friend).performClick();
		TestServer.await(() -> text(a, R.id.btn_friend).equals("加为好友"));
		assertTrue(!seen(token, uid).getBoolean("isidol"));

		a.findViewById(R.id.btn_plus).performClick();
		// The flower is checked only on the server, polling until flowernum reads 1.
		TestServer.await(() -> "1".equals(seen(token, uid).getString("flowernum")));

		a.findViewById(R.id.btn_collect).performClick();
		TestServer.await(() -> text(a, R.id.btn_collect).equals("取消收藏"));
		assertTrue(seen(token, uid).getBoolean("iscollect"));

		a.findViewById(R.id.btn_black).performClick();
		TestServer.await(() -> text(a, R.id.btn_black).equals("取消拉黑"));
		assertTrue(seen(token, uid).getBoolean("isblack"));

		// their album and their posts
		final LinearLayout album = (LinearLayout) a.findViewById(R.id.album_area);
		// The album fills asynchronously; one child matches the single uploaded picture.
		TestServer.await(() -> album.getChildCount() == 1);
		album.getChildAt(0).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoAlbum.class.getName(), it.getComponent().getClassName());
		assertEquals(uid, it.getStringExtra("uid"));
		a.findViewById(R.id.btn_dt).performClick();
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(MyWeiboListAct.class.getName(), it.getComponent().getClassName());
		// The posts screen is keyed by the owner's name in the data extra, not by uid.
		assertEquals(other.getString("name"), it.getStringExtra("data"));
	}

	/**
	 * A user who approves friends only gets a request; a second flower is refused; an error page
	 * in place of the server's answer is a failure.
	 */
	@Test
	public void approvalRepeatedFlowerAndAnErrorPageLeaveTheProfileAsItWas() throws Exception {
		JSONObject other = TestServer.account("strict" + K + "@find.example", "strict" + K, "pw123456");
		// Switches on friend approval for the owner before the asker signs in.
		WeiboContext.getInstance().privact_update(other.getString("token"), null, "1");
		final String token = TestServer.signIn(RuntimeEnvironment.getApplication(),
				"asker" + K + "@find.example", "asker" + K, "pw123456").getString("token");
		final String uid = other.getString("uid");
		final Activity a = Robolectric.buildActivity(UserAct.class,
				new Intent(RuntimeEnvironment.getApplication(), UserAct.class).putExtra("uid", uid)).setup().get();
		TestServer.await(() -> text(a, R.id.title_name).equals("strict" + K));

		a.findViewById(R.id.btn_friend).performClick();
		TestServer.await(() -> "您的好友申请已发出，请耐心等待对方通过".equals(ShadowToast.getTextOfLatestToast()));
		// With approval on, the click only sends a request: the label stays 加为好友 and isidol stays
		// false.
		assertEquals("加为好友", text(a, R.id.btn_friend));
		assertTrue(!seen(token, uid).getBoolean("isidol"));

		a.findViewById(R.id.btn_plus).performClick();
		TestServer.await(() -> "赞成功".equals(ShadowToast.getTextOfLatestToast()));
		a.findViewById(R.id.btn_plus).performClick();
		TestServer.await(() -> "你已经赞过啦".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second flower leaves the count at 1.
		assertEquals("1", seen(token, uid).getString("flowernum"));

		// The label is saved first so the final check can show the failed request left it
		// untouched.
		String collect = text(a, R.id.btn_collect);
		TestServer.answerWithAnErrorPage();
		try {
			a.findViewById(R.id.btn_collect).performClick();
			TestServer.await(() -> "收藏好友失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in finally so a failed wait does not leave later tests on the error page.
			TestServer.start();
		}
		assertEquals(collect, text(a, R.id.btn_collect));
		assertTrue(!seen(token, uid).getBoolean("iscollect"));
	}
}

/*
 * Walks the app from launch through the welcome, registration and login screens to the main
 * screen, under Robolectric, with TestServer started once when the class loads. The Screens
 * helpers (open, next, tap, type, idle, settle, toast, texts) open the activity a screen started,
 * click views and run the main looper. Because of this, each test follows the app's own navigation
 * instead of building screens by hand. Tests that need a session call signIn, which creates a new
 * server account and saves it the way LoginActivity does.
 */
package com.elvator.haoyoujie.ui;

import static com.elvator.haoyoujie.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.elvator.haoyoujie.Start;
import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.content.*;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.bean.User;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujie.db.UserDao;
import com.elvator.haoyoujie.widget.SideBarLayout;
import com.elvator.haoyoujie.widget.wheelview.WheelView;

import apiserver.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start (Logo), the welcome screen, registering, logging in and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	static {
		// Runs when the class loads, before any test, so the first screen already has a server to
		// reach.
		TestServer.start();
	}

	/**
	 * Opens Logo, lets one second of looper time pass so its delayed start fires, and returns the
	 * intent it launched.
	 */
	private static Intent fromLogo() {
		Activity logo = open(Logo.class);
		idle(1000);
		return next(logo);
	}

	@Test
	public void signedOutStartShowsWelcome() {
		Activity welcome = open(fromLogo());
		assertEquals("输入KEY", ShadowToast.getTextOfLatestToast()); // the map key is refused
		assertTrue(welcome instanceof Tuijian);
		tap(welcome, R.id.tj_btn_regist);
		assertEquals(RegistOneActivity.class.getName(), next(welcome).getComponent().getClassName());
		tap(welcome, R.id.tj_btn_login);
		assertEquals(LoginActivity.class.getName(), next(welcome).getComponent().getClassName());
		tap(welcome, R.id.tj_btn_other);
		// The other-login dialog's QQ button must start QQOauth with flag 2 and an authorization
		// url; sync settings use flag 1 instead.
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_qq_login));
		Intent qq = next(welcome);
		assertEquals(QQOauth.class.getName(), qq.getComponent().getClassName());
		assertEquals("2", qq.getStringExtra("flag"));
		assertTrue(qq.getStringExtra("url").contains("oauth_verifier="));
		tap(welcome, R.id.tj_btn_other);
		tap(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sina_login));
		Intent sina = next(welcome);
		assertEquals(SinaOauth.class.getName(), sina.getComponent().getClassName());
		// The Sina button authorizes right away and leaves sina_oauth_form at 1.
		assertNotNull(sina.getStringExtra("access_token"));
		assertEquals(1, UserData.getInstance().sina_oauth_form);
	}

	@Test
	public void registerThenLogIn() {
		// nanoTime keeps the address unused, so the first registration succeeds.
		String email = "reg" + System.nanoTime() + "@example.com";
		Activity one = open(RegistOneActivity.class);
		type(one, R.id.text_register_nick, "小明");
		type(one, R.id.text_register_email, email);
		type(one, R.id.text_register_pwd, "secret1");
		tap(one, R.id.btn_top_right);
		Activity two = open(next(one));
		assertTrue(two instanceof RegistTwoActivity);
		((RadioButton) two.findViewById(R.id.radBtn_nv)).setChecked(true);
		((WheelView) two.findViewById(R.id.year)).setCurrentItem(90);
		((WheelView) two.findViewById(R.id.month)).setCurrentItem(4);
		tap(two, R.id.btn_top_right);
		Activity icon = open(next(two));
		assertTrue(icon instanceof IconUpload);
		// The second registration step has already saved a token by the time the avatar screen
		// opens, and skipping the avatar leads to GuideAct.
		assertNotNull(SaveLoginParam.getToken(icon));
		tap(icon, R.id.btn_top_left);
		assertEquals(GuideAct.class.getName(), next(icon).getComponent().getClassName());

		// the same e-mail can't register twice
		type(one, R.id.text_register_email, email);
		// The first screen is reused with the same address, so the server now refuses it.
		tap(one, R.id.btn_top_right);
		assertEquals(one.getString(R.string.emailIsExist), toast());

		// Clears the saved login so the failed attempt below starts with no stored token.
		SaveLoginParam.clearParam(icon);
		Activity login = open(LoginActivity.class);
		type(login, R.id.edit_email, email);
		type(login, R.id.edit_pwd, "wrong1");
		tap(login, R.id.btn_top_right);
		// A wrong password gives some toast and saves no token.
		assertNotNull(toast());
		assertNull(SaveLoginParam.getToken(login));
		type(login, R.id.edit_pwd, "secret1");
		tap(login, R.id.btn_top_right);
		assertEquals(NewHyjActivity.class.getName(), next(login).getComponent().getClassName());
		assertNotNull(SaveLoginParam.getToken(login));
		// The first element of the saved parameters is the email.
		assertEquals(email, SaveLoginParam.getParam(login)[0]);
	}

	@Test
	public void loginAndRegisterCheckInputFirst() {
		// Login checks run in order: empty fields, email format, then the .con hint. Registration
		// checks the email, the nickname, then the 6-to-15 password length.
		Activity login = open(LoginActivity.class);
		tap(login, R.id.btn_top_right);
		assertEquals("用户名和密码不能为空", toast());
		type(login, R.id.edit_email, "not-an-email");
		type(login, R.id.edit_pwd, "secret1");
		tap(login, R.id.btn_top_right);
		assertEquals("邮箱格式不正确", toast());
		type(login, R.id.edit_email, "a@example.con");
		tap(login, R.id.btn_top_right);
		assertEquals("您要输入的是.com吧?", toast());

		Activity one = open(RegistOneActivity.class);
		type(one, R.id.text_register_email, "a@example.con");
		tap(one, R.id.btn_top_right);
		assertEquals("您要输入的是.com吧?", toast());
		type(one, R.id.text_register_email, "a@example.com");
		tap(one, R.id.btn_top_right);
		assertEquals("昵称不能为空", toast());
		type(one, R.id.text_register_nick, "小明");
		type(one, R.id.text_register_pwd, "123");
		tap(one, R.id.btn_top_right);
		assertEquals("密码长度为6到15位", toast());
		// None of the refused registration attempts started an activity.
		assertNull(shadowNext(one));
	}

	@Test
	public void signedInStartShowsMainScreenAndEachSideBarView() throws Exception {
		Activity logo = open(Logo.class);
		signIn(logo);
		idle(1000);
		// When signed in, Logo goes straight to the main screen, which opens on FindFriends.
		NewHyjActivity main = (NewHyjActivity) open(next(logo));
		settle(500);
		assertEquals(FindFriends.class, main.getCurrentView().getClass());
		assertNull(main.getActionBar()); // the screen's own title row only
		// Each row is group, item and expected view class. The last row returns to FindFriends, so
		// every entry is switched to from another view.
		Object[][] entries = { { 0, 0, UserDetail.class }, { 1, 1, WeiboInfo.class },
				{ 1, 2, MyFriends.class }, { 1, 3, TFunction.class }, { 1, 4, TSysMessage.class },
				{ 2, 0, Setting.class }, { 2, 1, TInviteFriend.class }, { 2, 2, TSynWeibo.class },
				{ 2, 3, TComplaint.class }, { 1, 0, FindFriends.class } };
		SideBarLayout bar = Start.sideBarOf(main);
		for (Object[] e : entries) {
			tap(bar.getItemView((Integer) e[0], (Integer) e[1]));
			settle(200);
			assertEquals(e[2], main.getCurrentView().getClass());
			// Every view must show some text, which shows its layout was filled.
			assertFalse(texts(main.getCurrentView()).isEmpty());
		}
	}

	@Test
	public void versionCheckOffersANewerVersionOnly() throws Exception {
		// With the server's version equal to the app's, About reports up to date and the main
		// screen shows no dialog.
		signIn(RuntimeEnvironment.getApplication());
		Activity about = open(About.class);
		tap(about, R.id.btn_check);
		assertEquals("您当前安装的已是最新版本", toast());
		open(NewHyjActivity.class);
		settle(2000);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		try {
			// Raising the server's version makes the main screen offer an update. The finally
			// block restores 1 so later tests see no newer version.
			Store.version = 2;
			open(NewHyjActivity.class);
			TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("发现有新版本,请及时更新", shadowOf(d).getTitle().toString());
			tap(about, R.id.btn_check);
			// The test waits for a dialog other than the main screen's one, which shows About's
			// button made its own.
			TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != d);
			assertEquals("发现有新版本,请及时更新",
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		} finally {
			Store.version = 1;
		}
	}

	@Test
	public void unreadMessagesShowOnTheFriendsEntry() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		signIn(app);
		// A friend with one unread message and a message row are put in the local database before
		// the main screen opens, so the friends entry shows 1.
		User friend = new User();
		friend.setUid("99");
		friend.unread = 1;
		new UserDao(app).add(friend);
		Message m = new Message();
		m.setSender(SaveLoginParam.getUid(app)[0]);
		m.setReceiver("99");
		m.setTextMsg("你好");
		m.setSendTime("1");
		new MessageDao(app).add(m);
		NewHyjActivity main = (NewHyjActivity) open(NewHyjActivity.class);
		ViewGroup friends = (ViewGroup) Start.sideBarOf(main).getItemView(1, 2);
		assertTrue(friends.isShown());
		assertEquals("[好友, 1]", texts(friends).toString());
		new UserDao(app).unreadPlus("99");
		// unreadPlus raises the stored count to 2, and the broadcast makes the main screen redraw
		// the entry.
		app.sendBroadcast(new Intent("com.elvator.haoyoujie.ui.MainActivityAction"));
		idle(10);
		assertEquals("[好友, 2]", texts(friends).toString());
	}

	@Test
	public void avatarFromTheGalleryIsCroppedAndUploaded() throws Exception {
		signIn(RuntimeEnvironment.getApplication());
		Activity icon = open(IconUpload.class);
		tap(icon, R.id.btn_top_right);
		// Uploading before any avatar is chosen is refused with a toast.
		assertEquals("请先选择头像", toast());
		tap(icon, R.id.btn_xiangce_upload);
		ShadowActivity sa = shadowOf(icon);
		sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/1")));
		// The album pick result starts a CROP request.
		Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		tap(icon, R.id.btn_shouji_crame); // 拍照 instead: the picture taken is cropped the same way
		Intent capture = sa.getNextStartedActivityForResult().intent;
		sa.receiveResult(capture, Activity.RESULT_OK, null);
		crop = sa.getNextStartedActivityForResult().intent;
		// A camera capture goes to the same crop, using the capture's output URI as the crop's
		// input.
		assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.getData());
		Bitmap photo = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		sa.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		tap(icon, R.id.btn_top_right);
		assertEquals("头像上传成功", toast());
		assertNotNull(next(icon));
		assertNotNull(UserData.getInstance().icon_image);
		// my profile shows it, fetched from the server: the side bar's head and 我的资料's album
		NewHyjActivity main = (NewHyjActivity) open(NewHyjActivity.class);
		ViewGroup me = (ViewGroup) Start.sideBarOf(main).getItemView(0, 0);
		// The side bar's head picture must become the 30x30 avatar once it is fetched from the
		// server.
		TestServer.await(() -> pictures(me.getChildAt(0)).contains("30x30"));
		tap(me);
		ViewGroup album = (ViewGroup) main.getCurrentView().findViewById(R.id.album_area);
		// Tapping the head opens the profile view, whose album must list the uploaded avatar
		// first.
		TestServer.await(() -> album.getChildCount() > 1 && pictures(album.getChildAt(0)).contains("30x30"));
	}

	@Test
	public void anExpiredTokenSendsBackToLogin() {
		Context app = RuntimeEnvironment.getApplication();
		// A token the server rejects sends the main screen to login, finishes it and removes the
		// saved token.
		SaveLoginParam.saveToken(app, "expired");
		UserData.getInstance().token = "expired";
		Activity main = open(NewHyjActivity.class);
		assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
		assertEquals("你的Token已失效，请重新登录", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
		assertNull(SaveLoginParam.getToken(app));
	}

	/** A new account, signed in the way LoginActivity saves it. */
	private static void signIn(Context c) throws Exception {
		String email = "in" + System.nanoTime() + "@example.com";
		LoginActivity.saveUserData(TestServer.account(email, "小红", "secret1"), c, false);
	}

	/**
	 * Returns the next started activity without consuming it through Screens, or null when the
	 * activity has started none, which loginAndRegisterCheckInputFirst relies on.
	 */
	private static Intent shadowNext(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}
}

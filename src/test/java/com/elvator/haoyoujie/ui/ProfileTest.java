/*
 * Drives the profile and settings screens under Robolectric against TestServer, with a fresh
 * account signed in before each test. signIn loads that account's server profile into the UserData
 * singleton before any activity is built, because the screens take their starting values from it.
 * Requests finish off the main thread, so any check that depends on one goes through
 * TestServer.await with a condition instead of asserting at once. profile() fetches the server's
 * copy again, so saved values are checked where they are stored and not only in UserData.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.content.TComplaint;
import com.elvator.haoyoujie.widget.wheelview.WheelView;
import com.weibo.net.Weibo;

import com.elvator.haoyoujie.Screens;
import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujied.util.WeiboContext;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** My profile and settings screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Shared by all tests and raised on each signIn; together with nanoTime it makes every email
	 * distinct, so no test reuses an earlier test's account.
	 */
	private static int n;
	/**
	 * Kept so the password tests can log in again with the same address after the password
	 * changes.
	 */
	private String email;
	private JSONObject me;

	/**
	 * Runs before every test. It builds an address such as profile1_<nanos>, registers and signs
	 * it in through TestServer, then seeds UserData from the server's profile.
	 */
	@Before
	public void signIn() throws Exception {
		email = "profile" + (++n) + "_" + System.nanoTime() + "@example.com";
		me = TestServer.signIn(RuntimeEnvironment.getApplication(), email, "阿明", "secret1");
		UserData.getInstance().initUserData(profile());
	}

	/**
	 * Reads the profile from the server using the token held in UserData and returns its data
	 * object; a response without data throws.
	 */
	private JSONObject profile() throws Exception {
		return new JSONObject(WeiboContext.getInstance().getUserInfo(UserData.getInstance().token))
				.getJSONObject("data");
	}

	/**
	 * Casts the view with the given id to EditText, so an id that names another widget fails with
	 * ClassCastException.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void changedPasswordLogsIn() throws Exception {
		Updatapwd a = Robolectric.buildActivity(Updatapwd.class).setup().get();
		type(a, R.id.editText_now_pwd, "secret1");
		type(a, R.id.editText_new_pwd, "secret2");
		type(a, R.id.editText_again_pwd, "secret2");
		a.findViewById(R.id.btn_sumbit_upwd).performClick();
		// The request runs asynchronously, so the success toast, not the click, marks the point
		// where the server has the new password.
		TestServer.await(() -> "修改密码成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new password must log in with ret 0 and the old one must fail with any nonzero ret.
		assertEquals(0, new JSONObject(WeiboContext.getInstance().login(email, "secret2")).getInt("ret"));
		assertTrue(new JSONObject(WeiboContext.getInstance().login(email, "secret1")).getInt("ret") != 0);
	}

	@Test
	public void passwordChecksStopTheRequest() throws Exception {
		Updatapwd a = Robolectric.buildActivity(Updatapwd.class).setup().get();
		type(a, R.id.editText_now_pwd, "secret1");
		type(a, R.id.editText_new_pwd, "secret2");
		type(a, R.id.editText_again_pwd, "secret3");
		a.findViewById(R.id.btn_sumbit_upwd).performClick();
		assertEquals("新密码两次输入不一致", ShadowToast.getTextOfLatestToast());
		// The first click fails only because the two new passwords differ. With both set to abc
		// they now match, so the length rule of 6 to 15 is what refuses it.
		type(a, R.id.editText_new_pwd, "abc");
		type(a, R.id.editText_again_pwd, "abc");
		a.findViewById(R.id.btn_sumbit_upwd).performClick();
		assertEquals("密码长度为6到15位", ShadowToast.getTextOfLatestToast());
		// Neither refused click reached the server, because the original password still logs in.
		assertEquals(0, new JSONObject(WeiboContext.getInstance().login(email, "secret1")).getInt("ret"));
	}

	@Test
	public void privacySwitchIsSaved() throws Exception {
		PrivacySetting a = Robolectric.buildActivity(PrivacySetting.class).setup().get();
		// The test expects one tap on the friend-validation row to set friendset to 1, both in
		// UserData and on the server.
		a.findViewById(R.id.rl_friend_valid).performClick();
		TestServer.await(() -> "1".equals(UserData.getInstance().friendset));
		assertEquals("1", profile().getString("friendset"));
	}

	@Test
	public void locationVisibilityIsSaved() throws Exception {
		LocationSettings a = Robolectric.buildActivity(LocationSettings.class).setup().get();
		// Picking the all-disable row only marks the choice; the value 2 is sent once save is
		// tapped.
		a.findViewById(R.id.rl_all_disable).performClick();
		a.findViewById(R.id.btn_save).performClick();
		TestServer.await(() -> "2".equals(UserData.getInstance().privacyposition));
		assertEquals("2", profile().getString("privacyposition"));
	}

	@Test
	public void editedNickIsSavedAndTheLocationKept() throws Exception {
		// Province 44 and city 3 are written to the server and reloaded into UserData first, so
		// the edit screen opens with a location that saving the nick and signature must leave
		// alone.
		User where = new User();
		where.setProvinceCode("44");
		where.setCityCode("3");
		WeiboContext.getInstance().updateUserInfo(UserData.getInstance().token, where);
		UserData.getInstance().initUserData(profile());
		MineEdit a = Robolectric.buildActivity(MineEdit.class).setup().get();
		type(a, R.id.text_name_mineinfo, "小明");
		((TextView) a.findViewById(R.id.text_sign)).setText("一句话");
		a.findViewById(R.id.btn_top_right).performClick();
		// The nick is checked on the server and the signature in UserData; each changes only after
		// the save request completes.
		TestServer.await(() -> "小明".equals(profile().getString("nick")));
		TestServer.await(() -> "一句话".equals(UserData.getInstance().signature));
		assertEquals("44", UserData.getInstance().provinceCode);
		assertEquals("3", UserData.getInstance().cityCode);
	}

	@Test
	public void blackListRemoval() throws Exception {
		// A second account is added with friend type 3, which is the type the blacklist screen
		// lists, so exactly one blocked user should appear.
		JSONObject other = TestServer.account("black" + System.nanoTime() + "@example.com", "路人", "secret1");
		String token = UserData.getInstance().token;
		WeiboContext.getInstance().add_friend(token, other.getString("uid"), "3");
		BlackListAct a = Robolectric.buildActivity(BlackListAct.class).setup().get();
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// The adapter count includes header and footer views, so both are subtracted to count
		// users only.
		TestServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount()
				- list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		// one blocked user: show the boxes, tick the user, then remove
		a.findViewById(R.id.btn_right).performClick();
		// Builds the row at adapter position 1, taken as the user's row after the header, and
		// ticks its checkbox; the next btn_right tap removes the ticked users.
		list.getAdapter().getView(1, null, list).findViewById(R.id.cb_friendList).performClick();
		a.findViewById(R.id.btn_right).performClick();
		// Removal is complete when the server's type-3 list for this user returns an empty info
		// array.
		TestServer.await(() -> new JSONObject(WeiboContext.getInstance().getUserFriendlist(token, "0",
				UserData.getInstance().uid, null, null, null, "3")).getJSONObject("data")
				.optJSONArray("info").length() == 0);
	}

	@Test
	public void feedbackFromTheSideBarReachesTheServer() throws Exception {
		// The complaint count is read first so the check is relative and unaffected by complaints
		// other tests left in the shared store.
		int before = TestServer.start().store().complaints();
		NewHyjActivity main = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// Side-bar group 2, item 3 opens the feedback view, and the current view is then cast to
		// TComplaint.
		NewHyjActivity.performItemClick(2, 3);
		TComplaint c = (TComplaint) main.getCurrentView();
		((EditText) c.findViewById(R.id.edit_question)).setText("希望增加夜间模式");
		c.findViewById(R.id.btn_save).performClick();
		TestServer.await(() -> "提交成功，谢谢你的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before + 1, TestServer.start().store().complaints());
	}

	/**
	 * Counts the entries in the data array the server returns for this user's album.
	 */
	private int albumSize() throws Exception {
		return new JSONObject(WeiboContext.getInstance().getUserUrl(UserData.getInstance().token,
				UserData.getInstance().uid, 1000)).getJSONArray("data").length();
	}

	@Test
	public void photoPickedIsUploadedShownSetAsTheAvatarAndDeleted() throws Exception {
		File photo = File.createTempFile("pick", ".jpg");
		FileOutputStream out = new FileOutputStream(photo);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		out.close();
		Gallery.path = photo.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery.test");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbum.class);
		it.putExtra("from", 1).putExtra("uid", UserData.getInstance().uid);
		PhotoAlbum a = Robolectric.buildActivity(PhotoAlbum.class, it).setup().get();
		ShadowActivity sa = shadowOf(a);
		// The top-right button opens a source dialog. Item 0 starts a pick request, which is
		// answered with the provider URI as if a photo had been chosen.
		a.findViewById(R.id.btn_top_right).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 相册
		Intent pick = sa.getNextStartedActivityForResult().intent;
		sa.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.test/1")));
		// The picked photo goes to ImagePreview first, and upload happens only once that preview
		// returns RESULT_OK.
		Intent preview = sa.getNextStartedActivityForResult().intent;
		assertEquals(ImagePreview.class.getName(), preview.getComponent().getClassName());
		sa.receiveResult(preview, Activity.RESULT_OK, new Intent());
		TextView title = (TextView) a.findViewById(R.id.ww_top_center);
		// The title shows position/total, so 1/1 means the album reloaded holding the one uploaded
		// picture.
		TestServer.await(() -> "1/1".equals(title.getText().toString()));
		assertEquals(1, albumSize());
		// it shows, fetched from the server; 设为头像 downloads it to crop, and the crop is the avatar
		TestServer.await(() -> Screens.pictures(a.findViewById(R.id.gallery_image)).contains("40x30"));
		// The avatar value before the change, compared against the value after it.
		String head = profile().getString("head");
		a.findViewById(R.id.View_set_icon).performClick();
		// A one-element array lets the lambda keep the crop request it finds, since a lambda can't
		// assign a local variable.
		ShadowActivity.IntentForResult[] crop = new ShadowActivity.IntentForResult[1];
		TestServer.await(() -> (crop[0] = sa.getNextStartedActivityForResult()) != null);
		// The crop input is the downloaded original, so its width is the 40 pixels written at the
		// start.
		assertEquals(40, BitmapFactory.decodeFile(crop[0].intent.getData().getPath()).getWidth());
		// The crop result carries a 30x30 bitmap under data, and that bitmap is uploaded as the
		// new avatar.
		sa.receiveResult(crop[0].intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
		TestServer.await(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNotEquals(head, profile().getString("head"));

		// Delete asks for confirmation; the positive button sends the request.
		a.findViewById(R.id.View_del_icon).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestServer.await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, albumSize()); // the avatar's own copy stays
	}

	@Test
	public void presetBackgroundIsSaved() throws Exception {
		SetBgAct a = Robolectric.buildActivity(SetBgAct.class).setup().get();
		GridView gv = (GridView) a.findViewById(R.id.gv);
		// Grid position 2 is expected to save bgitem 3, so the stored value is one more than the
		// position; the activity finishes once the save is done.
		shadowOf(gv).performItemClick(2);
		TestServer.await(() -> a.isFinishing());
		assertEquals("3", UserData.getInstance().bgitem);
		assertEquals("3", profile().getString("bgitem"));
	}

	@Test
	public void qqWeiboBoundFromSyncSettings() throws Exception {
		NewHyjActivity main = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// Group 2, item 2 is the sync settings view. Tapping its QQ row must start QQOauth with
		// flag 1, and that same intent is then run.
		NewHyjActivity.performItemClick(2, 2);
		View sync = main.getCurrentView();
		sync.findViewById(R.id.qq_layout).performClick();
		Intent qq = shadowOf(main).getNextStartedActivity();
		assertEquals("1", qq.getStringExtra("flag"));
		Robolectric.buildActivity(QQOauth.class, qq).setup();
		TestServer.await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		// The bound token is the value TestServer's QQ authorization returns, and the row's status
		// label must switch to the sync_yes string.
		assertEquals("qqrequest1000001", UserData.getInstance().qq_access_token);
		assertEquals(main.getString(R.string.sync_yes),
				((TextView) sync.findViewById(R.id.qq_status)).getText().toString());
	}

	/** Runs before qqWeiboBoundFromSyncSettings binds the one stand-in QQ account elsewhere. */
	@Test
	public void qqSignInRegistersWithTheQQProfile() throws Exception {
		Activity welcome = Screens.open(Tuijian.class);
		welcome.findViewById(R.id.tj_btn_other).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_qq_login).performClick();
		// Each Screens.next gives the intent the previous screen started, so this steps from
		// welcome to QQ authorization to the registration screen.
		Activity qq = Screens.open(Screens.next(welcome));
		Activity r = Screens.open(Screens.next(qq));
		r.findViewById(R.id.btn_top_right).performClick(); // sex and birthday came from QQ
		assertEquals(IconUpload.class.getName(), Screens.next(r).getComponent().getClassName());
		JSONObject p = profile();
		// The four fields are joined so one assert covers the birth date and the province taken
		// from the QQ profile.
		assertEquals("1990-1-1 44", p.getString("birth_year") + "-" + p.getString("birth_month")
				+ "-" + p.getString("birth_day") + " " + p.getString("province_code"));
	}

	@Test
	public void sinaSignInRegistersTheFirstTimeThenLogsIn() throws Exception {
		// Set to 1, the value StartTest sees the welcome screen's Sina button leave.
		UserData.getInstance().sina_oauth_form = 1;
		Intent[] sina = new Intent[1];
		// authorize reports its values through the listener, and the array captures them as an
		// intent to SinaOauth.
		Weibo.getInstance().authorize(null, v -> sina[0] = new Intent(RuntimeEnvironment.getApplication(),
				SinaOauth.class).putExtras(v));
		SinaOauth s = Robolectric.buildActivity(SinaOauth.class, sina[0]).setup().get();
		// On first use, SinaOauth sends the user to registration with the Sina nickname filled in.
		Intent reg = Screens.next(s);
		assertEquals(RegistTwoActivity.class.getName(), reg.getComponent().getClassName());
		assertEquals("新浪用户1000001", reg.getStringExtra("nickname"));
		RegistTwoActivity r = Robolectric.buildActivity(RegistTwoActivity.class, reg).setup().get();
		((WheelView) r.findViewById(R.id.year)).setCurrentItem(90);
		((WheelView) r.findViewById(R.id.month)).setCurrentItem(4);
		r.findViewById(R.id.btn_top_right).performClick();
		assertEquals(IconUpload.class.getName(), Screens.next(r).getComponent().getClassName());
		// Running SinaOauth again with the same authorization now finds the registered account,
		// and either NewHyjActivity or GuideAct is accepted as where it leads.
		Intent home = Screens.next(Robolectric.buildActivity(SinaOauth.class, sina[0]).setup().get());
		assertTrue(home.getComponent().getClassName(), home.getComponent().getClassName()
				.matches(".*\\.(NewHyjActivity|GuideAct)"));
		assertEquals("新浪用户1000001", UserData.getInstance().nick);
	}

	@Test
	public void logOutFromSettingsForgetsTheLogin() throws Exception {
		NewHyjActivity main = Robolectric.buildActivity(NewHyjActivity.class).setup().get();
		// Group 2, item 0 is the settings view. Logging out must start LoginActivity, finish the
		// main screen and clear the token both in the saved login and in UserData.
		NewHyjActivity.performItemClick(2, 0);
		main.getCurrentView().findViewById(R.id.logout).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals(null, SaveLoginParam.getToken(main));
		assertEquals(null, UserData.getInstance().token);
	}
}

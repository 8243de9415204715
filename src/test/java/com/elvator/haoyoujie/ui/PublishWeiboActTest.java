/*
 * Tests PublishWeiboAct's posting paths under Robolectric: text with a location, a gallery photo
 * and a camera photo, emoticon insertion, and the checks that refuse blank text or stop it at 140
 * characters. Each test signs in first and builds a fresh activity. Successful posts are confirmed
 * by reading back entry 0 of the user's own posts through WeiboContext.getMyWeibo.
 */
package com.elvator.haoyoujie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.elvator.haoyoujie.TestServer;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.taptwo.android.widget.ViewFlow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The checks PublishWeiboAct makes before it posts. */
@RunWith(RobolectricTestRunner.class)
public class PublishWeiboActTest {

	private PublishWeiboAct act;
	private EditText content;

	/**
	 * Signs in before building the activity, so its posts belong to this account and getMyWeibo
	 * with the same token can read them.
	 */
	@Before
	public void setUp() throws Exception {
		TestServer.signIn(RuntimeEnvironment.getApplication(), "pub@t.cn", "小发", "pw");
		act = Robolectric.buildActivity(PublishWeiboAct.class).setup().get();
		content = (EditText) act.findViewById(R.id.content);
	}

	@Test
	public void theLocationIsShownAndThePostSaysSo() throws Exception {
		MyLocation.getInstance(act).getLocation(); // as the main screen does when it opens
		act.findViewById(R.id.ib_loc).performClick();
		TextView loc = (TextView) act.findViewById(R.id.tv_loc);
		// The address arrives asynchronously, so the test waits until the label has text before
		// comparing it with MyLocation's address.
		TestServer.await(() -> loc.getText().length() > 0);
		assertEquals(MyLocation.getInstance(act).address, loc.getText().toString());
		content.setText("我在这里");
		act.findViewById(R.id.btn_top_right).performClick();
		TestServer.await(act::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// Entry 0 of info is taken as the post the activity just sent.
		JSONObject post = new JSONObject(WeiboContext.getInstance().getMyWeibo(
				UserData.getInstance().token, 0, 0, 1, 0, null, 0, 1, 0, 0))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0);
		assertEquals("我在这里", post.getString("origtext"));
		assertEquals(0, post.getInt("hide"));
	}

	@Test
	public void aGalleryPhotoIsPostedAloneWithTheDefaultText() throws Exception {
		// A 64x48 JPEG is served by the Gallery provider under the gallery.test authority and
		// becomes the pick result.
		File pic = File.createTempFile("pick", ".jpg");
		try (FileOutputStream fo = new FileOutputStream(pic)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, fo);
		}
		Gallery.path = pic.getPath();
		Robolectric.buildContentProvider(Gallery.class).create("gallery.test");

		act.findViewById(R.id.ib_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 相册
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		// The gallery choice must request ACTION_GET_CONTENT. Answering with the provider URI
		// loads the photo and shows the preview.
		assertEquals(Intent.ACTION_GET_CONTENT, req.intent.getAction());
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery.test/images/1")));
		assertEquals(View.VISIBLE, act.findViewById(R.id.iv_photo).getVisibility());

		act.findViewById(R.id.btn_top_right).performClick();
		TestServer.await(act::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		JSONObject post = new JSONObject(WeiboContext.getInstance().getMyWeibo(
				UserData.getInstance().token, 0, 0, 1, 0, null, 0, 1, 0, 0))
				.getJSONObject("data").getJSONArray("info").getJSONObject(0);
		// No text was typed, so the post carries only the default photo text.
		assertEquals("#照片分享#", post.getString("origtext"));
		assertFalse(post.getString("image").isEmpty());
	}

	@Test
	public void aTakenPhotoIsPosted() throws Exception {
		act.findViewById(R.id.ib_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 拍照
		ShadowActivity.IntentForResult req = shadowOf(act).getNextStartedActivityForResult();
		// The activity sets where the camera should save through EXTRA_OUTPUT. The test writes the
		// JPEG there itself and returns a null data intent, because the picture is read from that
		// location.
		Uri out = req.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream fo = new FileOutputStream(out.getPath())) { // the camera writes there
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, fo);
		}
		shadowOf(act).receiveResult(req.intent, Activity.RESULT_OK, null);
		assertEquals(View.VISIBLE, act.findViewById(R.id.iv_photo).getVisibility());
		act.findViewById(R.id.btn_top_right).performClick();
		TestServer.await(act::isFinishing);
		assertFalse(new JSONObject(WeiboContext.getInstance().getMyWeibo(UserData.getInstance().token,
				0, 0, 1, 0, null, 0, 1, 0, 0)).getJSONObject("data").getJSONArray("info")
				.getJSONObject(0).getString("image").isEmpty());
	}

	@Test
	public void aTappedEmoticonIsAddedToTheTextByName() {
		content.setText("你好");
		act.findViewById(R.id.ib_face).performClick();
		View faces = act.findViewById(R.id.face_area);
		assertEquals(View.VISIBLE, faces.getVisibility());
		// The visible page of the emoticon ViewFlow is a grid. Tapping its item 0 adds that
		// emoticon's name, with a leading slash, after the existing text.
		GridView page = (GridView) ((ViewFlow) faces.findViewById(R.id.viewflow)).getSelectedView();
		page.performItemClick(null, 0, 0);
		assertEquals("你好/微笑", content.getText().toString());
	}

	@Test
	public void emptyTextWithoutPhotoIsRefused() {
		content.setText("   ");
		act.findViewById(R.id.btn_top_right).performClick();
		// Text of only spaces counts as empty. Idling the main looper lets the refusal toast show,
		// and the activity stays open.
		ShadowLooper.idleMainLooper();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
	}

	@Test
	public void textStopsAt140AndTheCounterFollows() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 140; i++)
			sb.append('字');
		content.setText(sb);
		content.setSelection(140);
		assertEquals("140/140", ((TextView) act.findViewById(R.id.tv_counter)).getText().toString());
		// At exactly 140 characters the counter reads 140/140. A 141st character is dropped, so
		// both the text and the counter stay the same.
		content.getText().append("多");
		assertEquals(sb.toString(), content.getText().toString());
		assertEquals("140/140", ((TextView) act.findViewById(R.id.tv_counter)).getText().toString());
	}
}

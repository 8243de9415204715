/*
 * Compose screen for posting a status with text, an optional photo picked through the PhotoAct
 * base and an optional location. Location comes from the MyLocation singleton: this activity
 * observes its zujiListener from onCreate to onDestroy, and update writes each reported address
 * into tv_loc. The visibility of tv_loc and iv_photo records whether a location and a photo are
 * attached. It decides the hide flag and whether img_url is sent, makes back navigation ask for
 * confirmation, and is saved and restored with the instance state. Sending runs PutDataTask, which
 * posts through WeiboContext.addweibo and, on success, sends a broadcast and finishes.
 */
package com.elvator.haoyoujie.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.MessageUtils;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

public class PublishWeiboAct extends PhotoAct implements TextWatcher,
		View.OnClickListener, Observer {
	EditText et_content;
	private TextView txt_content;
	MyLocation loc;
	Button back, save;
	InputMethodManager imm;
	private ImageButton ib_photo;
	TextView tv_counter;
	/**
	 * Character limit enforced in afterTextChanged and shown in the counter.
	 */
	int num = 140;
	private ImageButton ib_loc, ib_face;

	private TextView tv_loc;

	private FaceLayout face_area; // 表情layout
	/**
	 * Set in onTextChanged, which runs before afterTextChanged, so it is filled by the time
	 * afterTextChanged reads it.
	 */
	private CharSequence temp;// 监听前的文本
	private int selectionStart;
	private int selectionEnd;

	ImageView iv_photo;
	ProgressDialog dialog;

	private static final String PHOTO = "photo";
	private static final String CONTENT = "content";
	private static final String LOC = "loc";
	private static final String ADDR = "addr";

	String mpid;
	/**
	 * Copied once in onCreate; update only changes the label, so the post sends these values.
	 */
	double lat, lng;
	private String content;
	/**
	 * Replaced in onCreate by 20dp converted to pixels; used as the target size when decoding the
	 * photo thumbnail.
	 */
	int width = 40;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_weibo);
		// 计算宽度
		width = ToolUtils.dip2px(this, 20);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 获取地图相关信息
		loc = MyLocation.getInstance(this);
		mpid = loc.mpid;
		lat = loc.lat;
		lng = loc.lng;
		// Paired with deleteObserver in onDestroy, so the singleton does not keep notifying a
		// finished activity.
		loc.zujiListener.addObserver(this);

		et_content = (EditText) findViewById(R.id.content);
		tv_counter = (TextView) findViewById(R.id.tv_counter);
		txt_content = (TextView) findViewById(R.id.ww_top_center);
		iv_photo = (ImageView) findViewById(R.id.iv_photo);

		back = (Button) findViewById(R.id.btn_top_left);
		save = (Button) findViewById(R.id.btn_top_right);

		ib_loc = (ImageButton) findViewById(R.id.ib_loc);
		ib_photo = (ImageButton) findViewById(R.id.ib_photo);
		ib_face = (ImageButton) findViewById(R.id.ib_face);

		face_area = (FaceLayout) findViewById(R.id.face_area);
		// 设置全部的编辑框
		face_area.setEt_content(et_content);

		ib_loc.setOnClickListener(this);
		ib_photo.setOnClickListener(this);
		ib_face.setOnClickListener(this);

		tv_loc = (TextView) findViewById(R.id.tv_loc);

		// 设置初始按钮状态
		save.setText("发送");

		back.setOnClickListener(this);
		save.setOnClickListener(this);
		et_content.addTextChangedListener(this);

		// 为内容设置初始光标
		CharSequence text = et_content.getText();
		// EditText text is an Editable and therefore Spannable; this puts the cursor at the end.
		Selection.setSelection((Spannable) text, text.toString().length());

		// 设置计数器（0/140）
		String countText = 0 + "/140";
		SpannableStringBuilder style = new SpannableStringBuilder(countText);
		// Only the count before "/" is colored: for "0/140" the span covers index 0 to 1.
		style.setSpan(new ForegroundColorSpan(Color.RED), 0,
				countText.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_counter.setText(style);
		// 设置title
		txt_content.setText(R.string.publish_weibo);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this); // 友盟统计
	};

	protected void onSaveInstanceState(android.os.Bundle outState) {
		Log.e("onSaveInstanceState");
		// Each key written here must be read back under the same key in onRestoreInstanceState.
		outState.putString(ADDR, tv_loc.getText().toString());
		// 注意：onRestoreInstanceState中要对应
		outState.putBoolean(LOC, tv_loc.getVisibility() == View.VISIBLE);
		outState.putString(CONTENT, et_content.getText().toString());
		// 注意：onRestoreInstanceState中要对应
		outState.putBoolean(PHOTO, iv_photo.getVisibility() == View.VISIBLE);

		super.onSaveInstanceState(outState);
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this); // 友盟统计
	};

	@Override
	protected void onDestroy() {
		// 删除地理位置更新通知
		loc.zujiListener.deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void afterTextChanged(Editable s) {
		int number = s.length(); // 获取输入框文字的长度
		String countText = number + "/140";

		SpannableStringBuilder style = new SpannableStringBuilder(countText);
		style.setSpan(new ForegroundColorSpan(Color.RED), 0,
				countText.indexOf("/"), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		tv_counter.setText(style);

		selectionStart = et_content.getSelectionStart();
		selectionEnd = et_content.getSelectionEnd();
		// 输入框最多只能输入140
		if (temp.length() > num) {
			s.delete(selectionStart - 1, selectionEnd);
			// setText resets the selection, so the cursor position is saved first and restored
			// afterwards.
			int tempSelection = selectionEnd;
			et_content.setText(s);
			et_content.setSelection(tempSelection); // 恢复光标位置
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		temp = s;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ib_loc:// 点击定位功能
			// A second tap on an attached location asks whether to remove it; the first tap shows
			// the cached address, or requests a fix whose address later arrives through update.
			if (tv_loc.getVisibility() == View.VISIBLE) {
				showDialog(DIALOG_CONFIRM_LOC);
			} else {
				tv_loc.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(loc.address)) {
					tv_loc.setText(loc.address);
				} else {
					loc.requestLocation();
				}
			}
			break;
		case R.id.ib_photo:// 点击图片功能
			if (iv_photo.getVisibility() == View.VISIBLE) {
				// items is read by showPhotoDialog; the extra clear entry is offered only while a
				// photo is attached.
				items = new CharSequence[3];
				items[0] = "相册";
				items[1] = "拍照";
				items[2] = "清除相片";
			} else {
				items = new CharSequence[2];
				items[0] = "相册";
				items[1] = "拍照";
			}
			showPhotoDialog();
			break;
		case R.id.ib_face:// 点击表情功能
			// 下方的表情layout
			int isVisible = face_area.getVisibility();
			// 为visible时
			if (isVisible == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				// 关闭软键盘
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_area.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_top_left:// 返回
			String text = et_content.getText().toString();
			// Any unsent text, location or photo makes leaving ask for confirmation; an empty
			// draft just finishes.
			if (!TextUtils.isEmpty(text) || tv_loc.getVisibility() == View.VISIBLE
					|| iv_photo.getVisibility() == View.VISIBLE) {
				showDialog(DIALOG_CONFIRM_BACK);
			} else {
				this.finish();
			}
			break;
		// 发表微博
		case R.id.btn_top_right:
			content = et_content.getText().toString();
			// Empty text is allowed only when a photo is attached; it is then replaced with a
			// default tag below.
			if (content == null || content.trim().length() <= 0) {
				if (iv_photo.getVisibility() != View.VISIBLE) {
					Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (null == content || content.trim().length() == 0) {
				content = "#照片分享#";
			}
			dialog = ProgressDialog.show(this, null, "正在发表...");
			// hide is 0 when a location is attached and 1 otherwise, and goes to addweibo as its
			// last argument.
			if (tv_loc.getVisibility() == View.VISIBLE)
				hide = 0;
			else
				hide = 1;
			// A detached photo leaves img_url null, so no image is uploaded.
			if (View.GONE == iv_photo.getVisibility()) {
				img_url = null;
			}
			PutDataTask task = new PutDataTask();
			task.execute();
			break;
		default:
			break;
		}

	}

	protected void onRestoreInstanceState(android.os.Bundle savedInstanceState) {
		Log.e("onRestoreInstanceState");
		et_content.setText(savedInstanceState.getString(CONTENT));
		// 注意：onSaveInstanceState中要对应
		tv_loc.setVisibility(savedInstanceState.getBoolean(LOC) ? View.VISIBLE
				: View.GONE);
		tv_loc.setText(savedInstanceState.getString(ADDR));

		// The path is rebuilt from the PhotoAct fields img_path and img_name, and the thumbnail is
		// decoded only when that file still exists.
		img_url = img_path + File.separator + img_name;
		// 注意：onSaveInstanceState中要对应
		if (savedInstanceState.getBoolean(PHOTO)
				&& !TextUtils.isEmpty(img_url) && new File(img_url).exists()) {
			Bitmap bitmap = FileUtils.decodeSampledBitmapFromResource(img_url, width,
					width);
			iv_photo.setImageBitmap(bitmap);
		}
		iv_photo.setVisibility(savedInstanceState.getBoolean(PHOTO) ? View.VISIBLE
				: View.GONE);

		super.onRestoreInstanceState(savedInstanceState);
	};

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		// Back first closes an open face panel; otherwise a draft brings up the confirm dialog and
		// the key is consumed by returning true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (face_area.getVisibility() == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				String content = et_content.getText().toString();
				if (!TextUtils.isEmpty(content)
						|| tv_loc.getVisibility() == View.VISIBLE
						|| iv_photo.getVisibility() == View.VISIBLE) {
					showDialog(DIALOG_CONFIRM_BACK);
					b = true;
				} else {
					b = super.onKeyDown(keyCode, event);
				}
			}
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	// ////////////////////////////////////////对话框//////////////////////////////////////

	public static final int DIALOG_CONFIRM_BACK = 1;
	public static final int DIALOG_CONFIRM_LOC = 2;
	public static final int DIALOG_CONFIRM_PHOTO = 3;

	/**
	 * Managed dialogs are built once per id and reused on later showDialog calls.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id) {
		case DIALOG_CONFIRM_BACK:
			builder.setMessage("动态尚未发送，确定返回？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			break;
		case DIALOG_CONFIRM_LOC:
			// Not cancelable, so the user must pick keep or remove.
			builder.setMessage("是否删除地理位置？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									// Hiding the label detaches the location: the next send uses
									// hide 1 and back navigation no longer counts it as a draft.
									tv_loc.setVisibility(View.GONE);
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			break;
		}
		alert = builder.create();
		return alert;
	}

	@Override
	protected void otherItemClick(int item) {
		// Hides the thumbnail; because sending clears img_url whenever iv_photo is GONE, the photo
		// is then left out of the post.
		iv_photo.setBackgroundDrawable(null);
		iv_photo.setVisibility(View.GONE);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Each notification replaces the label text but does not change its visibility, so an
		// address that arrives while the label is hidden is not attached.
		if (!TextUtils.isEmpty("" + data)) {
			tv_loc.setText("" + data);
		}
	}

	@Override
	public void output(String imgPath) {

		// 当软键盘开着的时候，关闭软键盘
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		face_area.setVisibility(View.GONE);
		Log.e(imgPath);
		if (!TextUtils.isEmpty(imgPath)) {
			Bitmap bitmap = FileUtils.decodeSampledBitmapFromResource(imgPath, width,
					width);
			iv_photo.setImageBitmap(bitmap);
			iv_photo.setVisibility(View.VISIBLE);
		} else {
			Toast.makeText(this, "图片路径无效", Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Set just before each send; defaults to 1, meaning no location.
	 */
	private int hide = 1;

	class PutDataTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs off the UI thread and reads content, img_url, mpid, lat, lng and hide, all set
			// on the UI thread before execute.
			String res = WeiboContext.getInstance().addweibo(
					UserData.getInstance().token, content, img_url, mpid,
					lng + "", lat + "", hide);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();
			// resultToast shows the success or failure text; only on success is the broadcast sent
			// and the screen closed, so a failed post keeps the draft.
			boolean rs = MessageUtils.resultToast(PublishWeiboAct.this, result,
					"发送成功", "发送失败");
			if (rs) {
				Intent it = new Intent("com.elvator.haoyoujie.content.TFriendWeibo");
				sendBroadcast(it);
				finish();
			}
		}
	}
}

/*
 * Lets the user take or pick a photo, crop it to a square, preview it and upload it as the avatar.
 * Both sources pass through startPhotoZoom. onActivityResult tells the three returns apart by
 * request code: 1 for the camera, 2 for the gallery and 3 for the crop. The crop result is saved
 * as a JPEG at pathName and sets flag_submit, which the upload button requires before
 * UploadHeadTask sends that file with the session token. Skipping, or a successful upload, opens
 * the guide when the saved first-login version differs from the installed one, and opens
 * NewHyjActivity otherwise.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.SaveLoginParam;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 上传头像界面
 */
public class IconUpload extends BaseActivity implements View.OnClickListener {
	private Button top_left, top_right, btn_shouji, btn_xiangce;
	private ImageView icon_upload;
	private View view_top;
	private TextView top_center;
	private FrameLayout farme;
	/**
	 * Set to "2" in onCreate. After a successful upload, any value other than "1" moves on to the
	 * next screen.
	 */
	private String form;
	/**
	 * imgpath is the current millisecond count followed by ".jpg". pathName is its full path under
	 * ICON_DIR, used both as the crop output and as the upload source.
	 */
	private String imgpath, pathName;
	// 是否头像提交
	private boolean flag_submit = false;

	public static final int HEAD_UPDATE = 2;

	/**
	 * Folder on external storage that holds the camera capture and the cropped JPEG; it is created
	 * on demand before either picker starts.
	 */
	private static final File ICON_DIR = new File(
			Environment.getExternalStorageDirectory() + "/haoyoujie");

	private ProgressDialog pd;

	/**
	 * Drawable of the cropped bitmap, kept so a successful upload can store it as the user's icon
	 * in UserData.
	 */
	private BitmapDrawable bd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iconupload);
		this.pd = new ProgressDialog(this);
		this.pd.setMessage("请稍候……");
		view_top = findViewById(R.id.iconupload_top);
		top_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		top_center.setText("设置头像");
		top_left = (Button) view_top.findViewById(R.id.btn_top_left);
		top_right = (Button) view_top.findViewById(R.id.btn_top_right);
		btn_shouji = (Button) findViewById(R.id.btn_shouji_crame);
		btn_xiangce = (Button) findViewById(R.id.btn_xiangce_upload);
		icon_upload = (ImageView) findViewById(R.id.image_icon_upload);
		farme = (FrameLayout) findViewById(R.id.frame_iconupload);
		// Makes the frame a square as wide as the screen, matching the 1:1 crop shown in it.
		int width = (this.getWindowManager().getDefaultDisplay().getWidth());
		farme.setLayoutParams(new LinearLayout.LayoutParams(width, width));
		top_right.setBackgroundResource(R.drawable.btn_top_login_right_bg);
		top_left.setBackgroundResource(R.drawable.btn_top_login_right_bg);
		top_right.setText("上传");
		top_left.setText("跳过");
		top_left.setGravity(Gravity.CENTER);
		top_left.setPadding(0, 0, 0, 0);
		btn_shouji.setOnClickListener(this);
		btn_xiangce.setOnClickListener(this);
		top_left.setOnClickListener(this);
		top_right.setOnClickListener(this);
		this.form = "2";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_xiangce_upload:
			// Gallery picks are not saved under this name directly; it only reserves where the
			// crop result will be written.
			imgpath = String.valueOf(System.currentTimeMillis()) + ".jpg";
			if (!ICON_DIR.exists()) {
				ICON_DIR.mkdirs();
			}
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			/* 取得相片后返回本画面 */
			startActivityForResult(intent, 2);
			break;
		case R.id.btn_shouji_crame:
			imgpath = String.valueOf(System.currentTimeMillis()) + ".jpg";

			Intent getImageByCamera = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			if (!ICON_DIR.exists()) {
				ICON_DIR.mkdirs();
			}
			// The camera writes its photo to this file instead of returning it, so the code-1
			// result reads it back from the same path.
			getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(ICON_DIR, imgpath)));
			startActivityForResult(getImageByCamera, 1);
			break;
		case R.id.btn_top_left:
			Intent it = null;
			// Stays 0 if the version lookup fails, which then differs from any saved value other
			// than 0 and routes to the guide.
			int nowver = 0;
			try {
				nowver = About.getVersionName(this);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// For example, with installed version 5 and saved version 4, the guide opens and 5 is
			// saved, so the next skip goes straight to NewHyjActivity.
			if (nowver != SaveLoginParam.getFirstLogin(this)) {
				it = new Intent(IconUpload.this, GuideAct.class);

				SaveLoginParam.saveFirstLogin(IconUpload.this, nowver);
			} else {
				it = new Intent(IconUpload.this,
						NewHyjActivity.class);
			}
			startActivity(it);
			finish();
			break;

		case R.id.btn_top_right:
			// pathName alone is not enough: it is set as soon as a photo is taken or picked, but
			// the file holds the cropped image only after a crop result arrives.
			if (flag_submit && pathName != null) {
				this.pd.show();
				new UploadHeadTask().execute(pathName);
			} else {
				Toast.makeText(this, "请先选择头像", 1000).show();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled returns from any of the three screens are ignored, so the previous selection
		// stays in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				pathName = ICON_DIR + "/" + imgpath;
				File picture = new File(pathName);
				startPhotoZoom(Uri.fromFile(picture));
			} else if (requestCode == 2) {
				pathName = ICON_DIR + "/" + imgpath;
				// The gallery returns a content Uri in data, which goes straight to the cropper;
				// pathName is only the destination for the crop output.
				startPhotoZoom(data.getData());
			} else if (requestCode == 3) {
				try {
					Bundle extras = data.getExtras();
					if (extras != null) {
						flag_submit = true;

						// Because return-data is set, the cropper hands back the 300x300 bitmap in
						// the "data" extra instead of a file.
						Bitmap photo = extras.getParcelable("data");
						  File file = new File(pathName);  
	                      FileOutputStream out = null;   
							icon_upload.setImageBitmap(null);
							 bd = new BitmapDrawable(photo);
							farme.setBackgroundDrawable(bd);
							out = new FileOutputStream(file);  
	                            // Writes a JPEG at quality 80 over pathName, replacing the camera
	                            // capture when there was one.
	                            if(photo.compress(Bitmap.CompressFormat.JPEG, 80, out)){  
	                                 out.flush();  
	                                 out.close();
	                            }
	                            // Logs the saved size divided by 1000; for example, 24576 bytes
	                            // logs 24.
	                            Log.e("长度："+file.length()/1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 调用system自带的裁剪图片功能
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// A 1:1 aspect forces a square selection, which is scaled to outputX by outputY pixels.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		this.startActivityForResult(intent, 3);
	}

	class UploadHeadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = WeiboContext.getInstance().Head_Update(
					UserData.getInstance().token, params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Hidden first, so the dialog closes on every outcome, including an empty response or
			// a parse error.
			IconUpload.this.pd.hide();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(IconUpload.this, R.string.retry_info, 1000)
						.show();
			} else {
				try {
					JSONObject obj = new JSONObject(result);
					// optString gives an empty string when ret is missing, which leads to the
					// failure toast instead of an exception.
					String ret = obj.optString("ret");
					if (ret.equals("0")) {
							Toast t = Toast.makeText(IconUpload.this, "头像上传成功",
									2000);
							t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							t.show();
							// Stored only after the server accepts the upload; on failure UserData
							// keeps its previous icon.
							UserData.getInstance().icon_image = bd;							
						if (!IconUpload.this.form.equals("1")) {
							Intent it = null;
							int nowver = 0;
							try {
								nowver = About.getVersionName(IconUpload.this);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							// Same version check as the skip button: a differing version is saved
							// and the guide opens.
							if (nowver != SaveLoginParam
									.getFirstLogin(IconUpload.this)) {
								it = new Intent(IconUpload.this,
										GuideAct.class);

								SaveLoginParam.saveFirstLogin(IconUpload.this,
										nowver);
							} else {
								it = new Intent(IconUpload.this,
										NewHyjActivity.class);
							}

							startActivity(it);
							finish();
						} 
					} else {
						{
							Toast t = Toast.makeText(IconUpload.this, "头像上传失败",
									2000);
							t.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
							t.show();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}
}

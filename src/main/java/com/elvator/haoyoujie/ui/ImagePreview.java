/*
 * Previews an image from the img_url extra and, on confirmation, writes a downscaled copy and
 * returns it to the caller. The preview is decoded within two thirds of the screen size.
 * CompressTask decodes the image again within 640x640, saves it at quality 80 under the chat image
 * folder with a random name, and returns that path in the "data" extra with RESULT_OK. Cancel
 * returns RESULT_CANCELED with no data.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;

import java.io.File;
import java.util.UUID;

public class ImagePreview extends BaseActivity implements View.OnClickListener {
	private Button btnOk, btnCancel;
	private ImageView img;
	String imgPath;
	/**
	 * Output file path, written by doInBackground and read in onPostExecute, which runs after it
	 * on the main thread.
	 */
	String path;
	ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_preview);
		btnOk = (Button) findViewById(R.id.btn_ok);
		btnCancel = (Button) findViewById(R.id.btn_cancel);
		img = (ImageView) findViewById(R.id.img_preview);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		imgPath = getIntent().getStringExtra("img_url");
		Log.e("Img Path:" + imgPath);

		System.runFinalization();
		System.gc();

		// Bounds passed to the sampled decoder; for example, a 720x1280 screen gives 480x853.
		int width = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		int height = getWindowManager().getDefaultDisplay().getHeight() * 2 / 3;

		Bitmap b = FileUtils.decodeSampledBitmapFromResource(imgPath, width,
				height);
		img.setImageBitmap(b);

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

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_ok:
			CompressTask task = new CompressTask();
			task.execute();
			break;
		case R.id.btn_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	class CompressTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Shown on the main thread before the work starts and dismissed in onPostExecute.
			dialog = ProgressDialog.show(ImagePreview.this, null, "正在压缩...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Keeps the original extension from the last "." of imgPath, so "photo.png" yields a
			// 32-character hex name plus ".png". imgPath must contain a ".".
			path = FileUtils.getChatImgDir()
					+ File.separator
					+ UUID.randomUUID().toString().replaceAll("-", "")
					+ imgPath.substring(imgPath.lastIndexOf("."),
							imgPath.length());
			Log.e("File Path:" + path);
			Bitmap b = FileUtils.decodeSampledBitmapFromResource(imgPath, 640,
					640);
			FileUtils.saveBitmap2file(b, path, 80);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Reuses the launching Intent as the result, so the caller gets its own extras back
			// plus "data".
			Intent intent = getIntent();
			intent.putExtra("data", path);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}

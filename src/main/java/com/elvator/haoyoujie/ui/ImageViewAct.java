/*
 * Shows a local image file full screen and closes on a tap. The "data" path is decoded in one go;
 * if decoding fails the bitmap is null and the view shows nothing.
 */
package com.elvator.haoyoujie.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

/**
 * 查看聊天图片：Intent 的 "data" 为本地图片路径，点击图片关闭。
 */
public class ImageViewAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_view);
		ImageView iv = (ImageView) findViewById(R.id.image_view);
		iv.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("data")));
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}

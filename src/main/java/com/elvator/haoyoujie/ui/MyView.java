/*
 * Shows the picture at the "url" extra and lets the user zoom it. loadBitmap may return a bitmap
 * at once or deliver it later through the callback; both paths go through show, which hides the
 * waiting view even when the bitmap is null. The zoom buttons multiply one running scale and apply
 * it as a new image matrix.
 */
package com.elvator.haoyoujie.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ZoomControls;

import com.elvator.haoyoujie.control.ImageLoader;
import com.elvator.haoyoujied.util.AsyncImageLoader2;

/**
 * 查看大图：显示 extra "url" 的图片，可放大缩小
 */
public class MyView extends BaseActivity {
	private ImageView imageView;
	private View waitingView;
	/**
	 * Running product of all zoom steps: 1.25 then 0.8 returns to 1.0, and two zoom-ins give
	 * 1.5625.
	 */
	private float scale = 1.0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myview);
		imageView = (ImageView) findViewById(R.id.imageView);
		waitingView = findViewById(R.id.myview_waitingView);
		ZoomControls zoom = (ZoomControls) findViewById(R.id.zoomControls);
		zoom.setOnZoomInClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom(1.25f);
			}
		});
		zoom.setOnZoomOutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				zoom(0.8f);
			}
		});

		String url = getIntent().getStringExtra("url");
		Bitmap b = ImageLoader.loader.loadBitmap(this, url, imageView,
				new AsyncImageLoader2.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap bitmap, ImageView iv, String imageUrl) {
						show(bitmap);
					}
				});
		// A non-null return is shown at once; otherwise show runs when the callback fires.
		if (b != null) {
			show(b);
		}
	}

	private void show(Bitmap b) {
		waitingView.setVisibility(View.GONE);
		if (b != null) {
			imageView.setImageBitmap(b);
		}
	}

	private void zoom(float f) {
		scale *= f;
		Matrix m = new Matrix();
		// Each step builds a fresh matrix from the total scale instead of scaling the previous
		// matrix again.
		m.setScale(scale, scale);
		imageView.setImageMatrix(m);
	}
}

/*
 * Shows a list of remote images one at a time on a full-screen, untitled screen, with previous and
 * next buttons and a "current/total" counter. The image URLs arrive in the launching Intent under
 * "urls". Both button handlers share the zero-based index. Each move asks ImageLoader to draw
 * urls.get(index) into the single ImageView, then calls refresh to update the counter text.
 */
package com.elvator.haoyoujie.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.elvator.haoyoujie.R;
import com.elvator.haoyoujied.util.ImageLoader;

import java.util.ArrayList;

public class Image_Swither extends Activity implements ViewSwitcher.ViewFactory {
	private ImageLoader img_loader;
	private ImageView img_switcher;
	private TextView text_num;
	private Button btn_up;
	private Button btn_next;
	private ArrayList<String> urls;
	/**
	 * Stays within 0..urls.size()-1 because each button checks its bound before changing it.
	 */
	private int index = 0;///按钮刚点击时值等于0 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imageswitcher);
		img_switcher = (ImageView) findViewById(R.id.imageswither_mine);
		text_num = (TextView) findViewById(R.id.text_photo_num);
		///上一页
		btn_up = (Button) findViewById(R.id.button_up);
		btn_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已经是第一张图片时不再后退
				if (index > 0) {
					index--;
					img_loader.DisplayImage(urls.get(index), Image_Swither.this, img_switcher);
					refresh();
				}
			}

		});
		///下一页
		btn_next = (Button) findViewById(R.id.button_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 已经是最后一张图片时不再前进
				if (index < urls.size() - 1) {
					index++;
					img_loader.DisplayImage(urls.get(index), Image_Swither.this, img_switcher);
					refresh();
				}
			}

		});
		
		
		final Intent intent = getIntent();
		urls = (ArrayList<String>) intent.getStringArrayListExtra("urls");
		
		// The counter starts at position 1 because index starts at 0, so the first image is shown.
		text_num.setText("1"+"/"+urls.size());///初始化图片页数
		
		///图片的加载
		img_loader = new ImageLoader(Image_Swither.this);
		// The loader must be built before this first load; the button handlers reuse the same
		// instance later.
		img_loader.DisplayImage(urls.get(index), Image_Swither.this, img_switcher);
	}
	
	@Override
	public View makeView() {
		// Factory view for a ViewSwitcher: it fills its parent and scales the image to fit while
		// keeping its aspect ratio.
		ImageView i = new ImageView(this);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));

		return i;
	}
	
	public void refresh()
	{
		// Converts the zero-based index to a one-based count, so index 2 of 5 shows "3/5".
		text_num.setText((index + 1)+"/"+urls.size());
	}

}

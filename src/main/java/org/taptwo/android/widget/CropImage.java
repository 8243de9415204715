/*
 * A FrameLayout that shows the logo drawable as its background and draws a fixed orange outline
 * rectangle over it. init sets up the paint, inflates the button bar layout and relabels its save
 * and discard buttons. onDraw redraws the same rectangle each time, and touch events go on to the
 * default View handling.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.elvator.haoyoujie.ui.R;

/**
 * 图片剪切工具类
 */
public class CropImage extends FrameLayout {

	Paint paint = new Paint();
	RectF rect = new RectF();
	float leftX = 50;

	float leftY = 350;

	float topX = 240;

	float topY = 50;

	float rightX = 430;

	float rightY = 350;

	float bottomX = 240;

	float bottomY = 650;

	int width = 480;
	int height = 800;

	public CropImage(Context context) {
		super(context);
		init(context);
	}

	public CropImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CropImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		paint.setAntiAlias(true);
		paint.setColor(context.getResources().getColor(R.color.orange));
		// STROKE draws only the 3-pixel outline, leaving the image inside the rectangle visible.
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		setBackgroundResource(R.drawable.logo);
		View v = LayoutInflater.from(context).inflate(R.layout.btn_bar, null);
		Button ok = (Button) v.findViewById(R.id.btn_ok);
		Button cancel = (Button) v.findViewById(R.id.btn_cancel);

		ok.setText("保存");
		cancel.setText("舍弃");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are fixed pixels, 380 wide by 600 high, whatever the view's actual size.
		rect.left = 50;
		rect.top = 50;
		rect.bottom = 650;
		rect.right = 430;
		canvas.drawRect(rect, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		event.getX();
		event.getY();
		final int action = event.getAction();
		switch (action) {
		}
		// No case is handled above, so every event falls through to the superclass.
		return super.onTouchEvent(event);
	}

}

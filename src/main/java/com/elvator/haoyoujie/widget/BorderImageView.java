/*
 * Draws a 2-pixel white frame over the image after the normal drawing. The rectangle is inset by 1
 * because the stroke is centred on its path; on a 100×80 view the frame covers 0–2 and 98–100
 * across, staying inside the view.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * 相册缩略图: an ImageView with a thin white border drawn over its edges.
 */
public class BorderImageView extends ImageView {
	private final Paint paint = new Paint();

	public BorderImageView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, paint);
	}
}

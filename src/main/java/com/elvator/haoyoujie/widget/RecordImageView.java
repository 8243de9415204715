/*
 * Draws one of six speaking-level bitmaps, chosen from the attached recorder's current maximum
 * amplitude, at the view's top-left corner. While a recorder is set, the view redraws itself about
 * every 70 ms. setRecorder attaches the recorder and triggers the first draw.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.RecordHelper;

public class RecordImageView extends View {
	RecordHelper mRecorder;
	Context ctx;
	/**
	 * Delay in milliseconds between two amplitude redraws.
	 */
	private static final long ANIMATION_INTERVAL = 70;

	public RecordImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ctx = context;
	}

	public RecordImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
	}

	public RecordImageView(Context context) {
		super(context);
		ctx = context;
	}

	public void setRecorder(RecordHelper recorder) {
		mRecorder = recorder;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRecorder != null) {
			int amp = mRecorder.getMaxAmplitude();
			Log.e("amp:" + amp);
			// Each branch checks only an upper bound, because earlier branches took the lower
			// range. For example, amp 12000 fails the first three tests and draws speak3, and any
			// amp of 32000 or more draws speak5.
			if (amp <= 1000) {
				canvas.drawBitmap(FileUtils.getResBitmap(ctx, R.drawable.speak0), 0, 0,
						null);
			} else if (amp < 2000) {
				canvas.drawBitmap(FileUtils.getResBitmap(ctx, R.drawable.speak1), 0, 0,
						null);
			} else if (amp < 10000) {
				canvas.drawBitmap(FileUtils.getResBitmap(ctx, R.drawable.speak2), 0, 0,
						null);
			} else if (amp < 18000) {
				canvas.drawBitmap(FileUtils.getResBitmap(ctx, R.drawable.speak3), 0, 0,
						null);
			} else if (amp < 32000) {
				canvas.drawBitmap(FileUtils.getResBitmap(ctx, R.drawable.speak4), 0, 0,
						null);
			} else {
				canvas.drawBitmap(FileUtils.getResBitmap(ctx, R.drawable.speak5), 0, 0,
						null);
			}
			// Queuing the next redraw only inside this block is what keeps the animation going,
			// and setting the recorder to null ends it after the current frame.
			postInvalidateDelayed(ANIMATION_INTERVAL);
		}

		super.onDraw(canvas);
	}

}

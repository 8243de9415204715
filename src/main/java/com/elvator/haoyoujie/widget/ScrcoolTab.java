/*
 * Moves a selector bitmap sideways under a row of children toward a chosen child, stepping 30
 * pixels once per drawn frame. The layout pass gives the first child's bounds as the start. doWork
 * picks the direction and runs the loop in work, which onDraw paces through the mSyn flag until
 * ReachRect lands on the target. mNowRect is updated and read here without any lock.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ScrcoolTab extends LinearLayout {

	/**
	 * Step size in pixels. For example, moving right edges from 60 toward 200 gives 90, 120, 150,
	 * 180 and then 210, which is at least 200, so it snaps to 200.
	 */
	private static final short SPEED = 30;
	/**
	 * Set after each draw and cleared after each step, which ties one step to one frame.
	 */
	private volatile boolean mSyn = false;

	public volatile boolean mIsStop = false;
	private Rect mNowRect;
	private Rect mEndRect;
	private BitmapDrawable mSelecter;
	private Context mContext;

	public ScrcoolTab(Context context) {
		super(context);
		init(context);
	}

	public ScrcoolTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		mSelecter = new BitmapDrawable(BitmapFactory.decodeResource(
				mContext.getResources(),
				com.elvator.haoyoujie.ui.R.drawable.rn_tab_bar_bg));
		mNowRect = new Rect();
		mEndRect = new Rect();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Starts the selector on the first child's bounds at the first layout; a layout with no children fails here.
		if (mNowRect.isEmpty())
			this.getChildAt(0).getHitRect(mNowRect);
	}

	public void doWork(View v) {
		v.getHitRect(mEndRect);
		// A target whose right edge equals the current one starts no movement at all.
		if (mNowRect.right < mEndRect.right) {
			work(new RunForword() {

				public void run() {
					ScrcoolTab.this.mNowRect.left += SPEED;
					ScrcoolTab.this.mNowRect.right += SPEED;
					if (ScrcoolTab.this.mNowRect.right >= ScrcoolTab.this.mEndRect.right)
						ReachRect();
				}
			});
		} else if (mNowRect.right > mEndRect.right) {
			work(new RunForword() {
				public void run() {
					ScrcoolTab.this.mNowRect.left -= SPEED;
					ScrcoolTab.this.mNowRect.right -= SPEED;
					if (ScrcoolTab.this.mNowRect.right <= ScrcoolTab.this.mEndRect.right)
						ReachRect();
				}
			});
		}
	}

	/**
	 * Loops on the calling thread until ReachRect sets mIsStop. Each time a frame has been drawn,
	 * it applies one step, clears the flag and posts another redraw.
	 */
	private void work(RunForword run) {
		mIsStop = false;
		while (mIsStop == false) {
			if (this.mSyn == true) {
				run.run();
				this.mSyn = false;
				this.postInvalidate();
			}
		}
	}

	/**
	 * Places the horizontal edges exactly on the target to remove any overshoot from the last
	 * step, then stops the loop.
	 */
	private void ReachRect() {
		mNowRect.left = mEndRect.left;
		mNowRect.right = mEndRect.right;
		mIsStop = true;
	}

	public interface RunForword {
		public void run();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mSelecter.setBounds(mNowRect);
		mSelecter.draw(canvas);
		// Tells work that this frame is done and the next step may run.
		mSyn = true;
	}

}

/*
 * Slides a selector bitmap horizontally across the layout to the hit rectangle of a chosen child,
 * moving one SPEED-pixel step per completed frame. onLayout seeds the current rectangle from the
 * first child, and doWork records the target and hands a step to work. work loops until ReachRect
 * sets mIsStop, and it applies a step only after onDraw has raised mSyn. mNowRect is shared
 * between the stepping loop and onDraw, and both touch it inside a lock on that rectangle.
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

public class RollLayout extends LinearLayout {

	private static final short SPEED = 15;
	/**
	 * Raised by onDraw after a frame and cleared by work after each step, so the selector advances
	 * at most once per drawn frame.
	 */
	private volatile boolean mSyn = false;

	/**
	 * Ends work's loop; it is volatile because another thread may read or write it.
	 */
	public volatile boolean mIsStop = false;
	private Rect mNowRect;
	private Rect mEndRect;
	private BitmapDrawable mSelecter;
	private Context mContext;

	public RollLayout(Context context) {
		super(context);
		init(context);
	}

	public RollLayout(Context context, AttributeSet attrs) {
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
		// mNowRect is only seeded while it is still empty, so later layouts keep the selector
		// where it is.
		if (mNowRect.isEmpty())
			this.getChildAt(0).getHitRect(mNowRect);
	}

	public void doWork(View v) {
		v.getHitRect(mEndRect);
		// Direction comes from comparing right edges, and equal right edges start no animation.
		// For example, with right edges at 100 now and 250 as the target, the steps go 115, 130
		// and so on until 250, where ReachRect ends the loop.
		if (mNowRect.right < mEndRect.right) {
			work(new RunForword() {

				public void run() {
					RollLayout.this.mNowRect.left += SPEED;
					RollLayout.this.mNowRect.right += SPEED;

					System.out.println("is run run run");
					if (RollLayout.this.mNowRect.right >= RollLayout.this.mEndRect.right)
						ReachRect();
				}
			});
		} else if (mNowRect.right > mEndRect.right) {
			work(new RunForword() {
				public void run() {

					RollLayout.this.mNowRect.left -= SPEED;
					RollLayout.this.mNowRect.right -= SPEED;

					if (RollLayout.this.mNowRect.right <= RollLayout.this.mEndRect.right)
						ReachRect();
				}
			});
		}
	}

	/**
	 * Blocks the calling thread until the target is reached, spinning while no new frame has been
	 * drawn. Each step runs under the mNowRect lock and then requests another frame.
	 */
	private void work(RunForword run) {
		mIsStop = false;
		while (!mIsStop) {
			if (this.mSyn) {
				synchronized (mNowRect) {
					run.run();
				}
				System.out.println("is running!");
				this.mSyn = false;
				postInvalidate();
			}
		}
	}

	/**
	 * Snaps both horizontal edges exactly onto the target, since whole SPEED steps can overshoot
	 * it. Top and bottom keep the values taken from the first child.
	 */
	private void ReachRect() {
		mNowRect.left = mEndRect.left;
		mNowRect.right = mEndRect.right;

		mIsStop = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Reads the rectangle under the same lock the stepping loop uses, so bounds are not taken
		// halfway through a step.
		synchronized (mNowRect) {
			mSelecter.setBounds(mNowRect);
		}
		mSelecter.draw(canvas);
		mSyn = true;
		System.out.println("is ondraw");
	}

	public interface RunForword {
		public void run();
	}
}

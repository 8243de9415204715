/*
 * Image view that acts as its own touch listener. It drops to half opacity while pressed and goes
 * back to full opacity on release or cancel. During a move it also goes back to full opacity once
 * the pointer coordinates fall outside the view's edges.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elvator.haoyoujied.util.Log;

/**
 * 头像控件
 */
public class HeadImageView extends ImageView implements View.OnTouchListener {
	/**
	 * The view's left, right, top and bottom edges, read again on each down and move event.
	 */
	private int lx, rx, ly, ry;

	public HeadImageView(Context context) {
		super(context);
		setOnTouchListener(this);
	}

	public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public HeadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lx = v.getLeft();
			ly = v.getTop();
			rx = v.getRight();
			ry = v.getBottom();
			Log.e("lx:" + lx + ", rx:" + rx + ",ly:" + ly + ", ry:" + ry);
			Log.e("ACTION_DOWN");
			((ImageView) v).setAlpha(128);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			Log.e("ACTION_UP");
			((ImageView) v).setAlpha(255);
			break;
		case MotionEvent.ACTION_MOVE:
			float x = event.getX();
			float y = event.getY();

			lx = v.getLeft();
			ly = v.getTop();
			rx = v.getRight();
			ry = v.getBottom();
			
			Log.e("x:" + x + ", y:" + y);
			Log.e("lx:" + lx + ", rx:" + rx + ",ly:" + ly + ", ry:" + ry);
			
			// On a move, full opacity comes back when the touch point leaves the stored edges.
			if (x < lx || x > rx || y < ly || y > ry) {
				((ImageView) v).setAlpha(255);
				break;
			}
			
			break;
		}
		// Returning true consumes every event. Android then skips the view's own onTouchEvent, and
		// with it the normal press and click handling.
		return true;
	}

}

package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView holding a ViewPager: it takes a drag only when it is more vertical than
 * horizontal, so sideways swipes reach the pager inside.
 */
public class PagerScrollView extends ScrollView {

	private float xDistance, yDistance, xLast, yLast;

	public PagerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			xDistance += Math.abs(ev.getX() - xLast);
			yDistance += Math.abs(ev.getY() - yLast);
			xLast = ev.getX();
			yLast = ev.getY();
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}

/*
 * Lays out every row of an adapter as a fixed child of a vertical LinearLayout, in place of a
 * scrolling list.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * 解决listview嵌套在ScrollView中间的情况
 */
public class NoScrollListview extends LinearLayout {

	private BaseAdapter adapter;
	private OnClickListener onClickListener = null;

	public NoScrollListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	
	public void bindLinearLayout() {
		// Each row is built once with null convertView and parent, so no views are recycled. The
		// click listener is read here, so setOnclickLinstener must come before setAdapter. A zero
		// count adds nothing.
		int count = adapter.getCount();
		
		for (int i = 0; i < count; i++) {
			View v	= adapter.getView(i, null, null);
			
			v.setOnClickListener(onClickListener);
			// The last row must be a LinearLayout with at least two children, since its child at
			// index 1 is removed.
			if (i == count - 1) {
				((LinearLayout) v).removeViewAt(1);
			}
			
			// Rows go in at positions 0 to count−1, ahead of any footer. Binding again inserts new
			// rows ahead of the old ones.
			addView(v, i);
		}
	}

	public BaseAdapter getAdpater() {
		return adapter;
	}

	public void setAdapter(BaseAdapter adpater) {
		this.adapter = adpater;

		bindLinearLayout();
	}

	public OnClickListener getOnclickListner() {
		return onClickListener;
	}

	public void setOnclickLinstener(OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
	
	public void addFooterView(View v) {
		this.addView(v);
	}
	
	public void removeFooterView(View v) {
		this.removeView(v);
	}
}

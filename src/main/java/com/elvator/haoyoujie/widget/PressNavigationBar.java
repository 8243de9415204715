package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 顶部选项按钮栏：每项由 text, textSize, textColor, textSelectColor, image, imageSelected 描述，
 * 按下一项即选中它并通知监听者。
 */
public class PressNavigationBar extends LinearLayout {

	public interface PressNavigationBarListener {
		void onNavigationBarClick(int position, View paramView, MotionEvent paramMotionEvent);
	}

	private PressNavigationBarListener listener;
	private List<Map<String, Object>> items;

	public PressNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public PressNavigationBar(Context context) {
		super(context);
		setOrientation(LinearLayout.HORIZONTAL);
	}

	public void addChild(List<Map<String, Object>> list) {
		removeAllViews();
		items = list;
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			TextView tv = new TextView(getContext());
			tv.setGravity(Gravity.CENTER);
			tv.setText((String) map.get("text"));
			tv.setTextSize((Integer) map.get("textSize"));
			final int position = i;
			tv.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						select(position);
						if (listener != null) {
							listener.onNavigationBarClick(position, v, event);
						}
					}
					return true;
				}
			});
			addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		select(0);
	}

	private void select(int position) {
		for (int i = 0; i < getChildCount(); i++) {
			Map<String, Object> map = items.get(i);
			TextView tv = (TextView) getChildAt(i);
			boolean sel = i == position;
			tv.setBackgroundResource((Integer) map.get(sel ? "imageSelected" : "image"));
			tv.setTextColor((Integer) map.get(sel ? "textSelectColor" : "textColor"));
		}
	}

	public void setPressNavigationBarListener(PressNavigationBarListener listener) {
		this.listener = listener;
	}
}

/*
 * A two-tab message screen. A PressNavigationBar switches a ViewFlipper between a TVisitors view,
 * built during initialComponent, and a TSysMess view, built the first time the second tab is
 * chosen. One shared delete/edit button keeps a separate mode flag for each tab. It sends the
 * toggled mode to whichever view currentIndex says is showing. Tab clicks relabel the button from
 * that tab's own flag, so each page keeps its mode across switches.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.PressNavigationBar;
import com.elvator.haoyoujie.widget.SuperView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 系统消息页面
 */
public class TSysMessage extends SuperView implements
		PressNavigationBar.PressNavigationBarListener {
	Context mContext;
	PressNavigationBar navBar;
	ViewFlipper vf;

	TextView Del;
	TVisitors tv;
	TSysMess ts;
	/**
	 * Per-tab edit state: isDel_v belongs to the first tab and isDel_s to the second. Both start
	 * false, meaning not in delete mode.
	 */
	boolean isDel_v = false, isDel_s = false;
	/**
	 * Uses 1 for the first tab and 2 for the second, one above the navigation bar position. It
	 * starts at 1 because the first page is shown first.
	 */
	int currentIndex = 1;

	public TSysMessage(Context context) {
		super(context, R.layout.t_sysmessage);
	}

	protected void initialComponent(Context context) {
		mContext = context;
		navBar = (PressNavigationBar) findViewById(R.id.nav_bar_sys);// 选项卡
		vf = (ViewFlipper) findViewById(R.id.vf_sysmess);
		Del = (TextView) findViewById(R.id.btn_del);
		initNav();
		tv = new TVisitors(mContext);
		vf.addView(tv);
		super.initialComponent(context);

		Del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex == 1) {// 点击的是谁看过我界面的删除/编辑
					// The label is set from the old flag before the flag flips. Starting from
					// false, the label becomes "删除", the flag becomes true and the view enters
					// delete mode. The label therefore always equals DelText(!flag): "编辑" when not
					// editing and "删除" while editing.
					DelText(isDel_v);
					isDel_v = isDel_v ? false : true;
					tv.EditOrDel(isDel_v);
				} else { // 点击的是系统消息界面的删除/编辑
					DelText(isDel_s);
					isDel_s = isDel_s ? false : true;
					ts.EditOrDel(isDel_s);
				}
			}
		});
	}

	/**
	 * Maps false to "删除" and true to "编辑". Callers pass either the flag before it flips or its
	 * negation, so the label stays in step with the current mode.
	 */
	protected void DelText(boolean isDel) {
		if (!isDel) {
			Del.setText("删除");
		} else {
			Del.setText("编辑");
		}
	}

	private void initNav() {
		String[] text = { "谁看过我", "系统消息" };
		int[] textSize = { 18, 18 };
		int[] textColor = { Color.BLACK, Color.BLACK };
		int[] textSelectColor = { Color.WHITE, Color.WHITE };
		int[] image = { R.drawable.sysmessage_left_button_normal,
				R.drawable.sysmessage_right_button_normal };
		int[] imageSelected = { R.drawable.sysmessage_left_button_pressed,
				R.drawable.sysmessage_right_button_pressed };
		// Builds one map per tab, in tab order, holding that tab's text, size, normal and selected
		// colours and normal and selected drawables.
		List<Map<String, Object>> pressBarList = new LinkedList<Map<String, Object>>();
		for (int i = 0; i < image.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("text", text[i]);
			map.put("textSize", textSize[i]);
			map.put("textColor", textColor[i]);
			map.put("textSelectColor", textSelectColor[i]);
			map.put("image", image[i]);
			map.put("imageSelected", imageSelected[i]);
			pressBarList.add(map);
		}
		navBar.addChild(pressBarList);
		navBar.setPressNavigationBarListener(this);
	}

	@Override
	public void onNavigationBarClick(int position, View view, MotionEvent event) {
		switch (position) {
		case 0:
			// Navigation position 0 maps to currentIndex 1, which the delete button uses to pick
			// the visitors page.
			currentIndex = 1;
			if (tv == null) {
				tv = new TVisitors(mContext);
				vf.addView(tv);
			}
			// Passes the negated flag so the label matches the invariant kept by the click
			// handler. For example, with isDel_v true the label shows "删除".
			DelText(isDel_v ? false : true);
			// Child 0 is the visitors view because initialComponent adds it to the flipper first.
			vf.setDisplayedChild(0);
			break;
		case 1:
			currentIndex = 2;
			// The system-message view is created only on its first visit, so it becomes flipper
			// child 1.
			if (ts == null) {
				ts = new TSysMess(mContext);
				vf.addView(ts);
			}
			DelText(isDel_s ? false : true);
			vf.setDisplayedChild(1);
			break;
		}
	}
}

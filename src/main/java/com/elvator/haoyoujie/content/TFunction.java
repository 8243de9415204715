/*
 * Hosts a three-tab screen of activity lists. A press navigation bar picks the tab, and each tab
 * owns a ViewFlipper that holds one content view: TFunctionTj, TFunctionCity or TFunctionMy. Setup
 * builds the bar, creates the three content views, then selects tab 0. A bar click goes through
 * onNavigationBarClick to switchTab, which shows one flipper, hides the other two and calls that
 * tab's handle(). The header's create button opens AddOrUpdateFunAct and is visible only on tabs 1
 * and 2.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvator.haoyoujie.ui.AddOrUpdateFunAct;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.PressNavigationBar;
import com.elvator.haoyoujie.widget.SuperView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class TFunction extends SuperView implements
		PressNavigationBar.PressNavigationBarListener {

	PressNavigationBar navBar;
	ViewFlipper vf_tj;
	ViewFlipper vf_city;
	ViewFlipper vf_my;
	TextView txt_right;

	Context mContext;
	TFunctionTj ttj;
	TFunctionCity tcity;
	TFunctionMy tmy;

	public TFunction(Context context) {
		super(context, R.layout.t_function);
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		navBar = (PressNavigationBar) findViewById(R.id.nav_bar_fun);
		vf_tj = (ViewFlipper) findViewById(R.id.vf_tj_fun);
		vf_city = (ViewFlipper) findViewById(R.id.vf_city_fun);
		vf_my = (ViewFlipper) findViewById(R.id.vf_my_fun);
		txt_right = (TextView) findViewById(R.id.btnCreateFun);
		txt_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, AddOrUpdateFunAct.class);
				mContext.startActivity(it);

			}
		});
		// The three content views must exist before switchTab(0), because switchTab calls handle()
		// on the chosen tab's view without a null check.
		initNav();
		initTabTj(mContext);
		initTabCity(mContext);
		initTabMy(mContext);
		switchTab(0);
		super.initialComponent(context);
	}

	/**
	 * Takes a tab index from 0 to 2, and any other value changes nothing. Choosing the same tab
	 * again calls handle() again, so each content view decides for itself whether a repeat call
	 * does any work.
	 */
	private void switchTab(int c) {
		switch (c) {
		case 0:
			txt_right.setVisibility(View.GONE);
			vf_tj.setVisibility(View.VISIBLE);
			vf_city.setVisibility(View.GONE);
			vf_my.setVisibility(View.GONE);
			ttj.handle();
			break;
		case 1:
			txt_right.setVisibility(View.VISIBLE);
			vf_tj.setVisibility(View.GONE);
			vf_city.setVisibility(View.VISIBLE);
			vf_my.setVisibility(View.GONE);
			tcity.handle();

			break;
		case 2:
			txt_right.setVisibility(View.VISIBLE);
			vf_tj.setVisibility(View.GONE);
			vf_city.setVisibility(View.GONE);
			vf_my.setVisibility(View.VISIBLE);
			tmy.handle();

			break;

		default:
			break;
		}

	}

	/**
	 * Creates the view only while the field is null, so repeated calls never add a second child to
	 * the flipper; initTabCity and initTabMy follow the same rule.
	 */
	private void initTabTj(Context context) {
		if (ttj == null) {
			ttj = new TFunctionTj(context);
			vf_tj.addView(ttj);
		}

	}

	private void initTabCity(Context context) {
		if (tcity == null) {
			tcity = new TFunctionCity(context);
			vf_city.addView(tcity);
		}

	}

	private void initTabMy(Context context) {
		if (tmy == null) {
			tmy = new TFunctionMy(context);
			vf_my.addView(tmy);
		}

	}

	/**
	 * Builds one map per tab from parallel arrays indexed by i. The loop bound is image.length, so
	 * every other array needs at least that many entries, here three. Unselected tabs use black
	 * text and the normal drawables, and the selected tab uses white text and the pressed
	 * drawables.
	 */
	private void initNav() {
		String[] text = { "推荐活动", "同城活动", "我的活动" };
		int[] textSize = { 18, 18, 18 };
		int[] textColor = { Color.BLACK, Color.BLACK, Color.BLACK };
		int[] textSelectColor = { Color.WHITE, Color.WHITE, Color.WHITE };
		int[] image = { R.drawable.message_left_button_normal,
				R.drawable.message_middle_button_normal,
				R.drawable.message_right_button_normal, };
		int[] imageSelected = { R.drawable.message_left_button_pressed,
				R.drawable.message_middle_button_pressed,
				R.drawable.message_right_button_pressed, };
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
		// Bar positions 0, 1 and 2 map one to one to tabs, and taps at any other position are
		// ignored.
		switch (position) {
		case 0:
			switchTab(0);
			break;
		case 1:
			switchTab(1);
			break;
		case 2:
			switchTab(2);
			break;
		default:
			break;
		}

	}

}

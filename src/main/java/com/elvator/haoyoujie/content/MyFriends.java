/*
 * Shows the friends screen as three tabs switched by a segmented bar. initialComponent builds the
 * bar and all three tab views at once, each in its own ViewFlipper; a click on the bar passes its
 * position to switchTab, which shows one flipper and calls handle on its tab. The delete button
 * appears only on the recent contacts tab and toggles that tab's delete mode. While attached, a
 * receiver refreshes recent contacts when a broadcast with RECEIVER_ACTION arrives.
 */
package com.elvator.haoyoujie.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * <strong>我的好友界面<p>
 * 好友列表、最近联系人、收藏三个选项卡；IM_Chat 返回时发出的广播刷新最近联系人。
 */
public class MyFriends extends SuperView implements PressNavigationBar.PressNavigationBarListener {

	/**
	 * Only the action is matched, so any broadcast with this string reaching this context
	 * refreshes recent contacts.
	 */
	public static final String RECEIVER_ACTION = "com.elvator.haoyoujie.ui.content.MyFriends";

	PressNavigationBar navBar;
	ViewFlipper vf1, vf2, vf3;

	TFriends friends;
	TLastContact lastContact;
	TCollection collection;

	private TextView title_name;
	private TextView btn_del;
	/**
	 * Shared by the button's label and lastContact's delete mode; starts off.
	 */
	private boolean isDel = false;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Relies on lastContact having been built in initialComponent; runs whichever tab is
			// showing.
			lastContact.nofity();
			lastContact.handle();
		}
	};

	public MyFriends(Context context) {
		super(context, R.layout.my_friends);
	}

	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		vf1 = (ViewFlipper) findViewById(R.id.vf_content1);
		vf2 = (ViewFlipper) findViewById(R.id.vf_content2);
		vf3 = (ViewFlipper) findViewById(R.id.vf_content3);
		navBar = (PressNavigationBar) findViewById(R.id.nav_bar);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("好友");
		btn_del = (TextView) findViewById(R.id.btn_del);
		btn_del.setText("删除");
		btn_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label names what the next press does: "完成" while deleting, "删除" otherwise.
				isDel = !isDel;
				btn_del.setText(isDel ? "完成" : "删除");
				lastContact.setDelOpt(isDel);
			}
		});
		// The bar is set up before the tabs exist; its clicks only arrive later, by which time
		// switchTab finds all three.
		initNav();
		friends = new TFriends(context);
		vf1.addView(friends);
		lastContact = new TLastContact(context);
		vf2.addView(lastContact);
		collection = new TCollection(context);
		vf3.addView(collection);
		switchTab(0);
	}

	private void initNav() {
		String[] text = { "好友", "最近联系", "收藏" };
		// Parallel arrays, one entry per segment; the loop runs to image.length, so every array
		// needs at least that many entries.
		int[] textSize = { 18, 18, 18 };
		int[] textColor = { Color.BLACK, Color.BLACK, Color.BLACK };
		int[] textSelectColor = { Color.WHITE, Color.WHITE, Color.WHITE };
		int[] image = { R.drawable.message_left_button_normal,
				R.drawable.message_middle_button_normal, R.drawable.message_right_button_normal };
		int[] imageSelected = { R.drawable.message_left_button_pressed,
				R.drawable.message_middle_button_pressed, R.drawable.message_right_button_pressed };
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

	private void switchTab(int c) {
		// GONE rather than INVISIBLE, so hidden flippers take no space.
		vf1.setVisibility(c == 0 ? View.VISIBLE : View.GONE);
		vf2.setVisibility(c == 1 ? View.VISIBLE : View.GONE);
		vf3.setVisibility(c == 2 ? View.VISIBLE : View.GONE);
		btn_del.setVisibility(c == 1 ? View.VISIBLE : View.GONE);
		// handle runs on every switch, so returning to a tab loads it again.
		if (c == 0) {
			friends.handle();
		} else if (c == 1) {
			lastContact.handle();
		} else {
			collection.handle();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Registered on each attach and removed on each detach, so every register has one matching
		// unregister.
		getContext().registerReceiver(receiver, new IntentFilter(RECEIVER_ACTION));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(receiver);
	}

	@Override
	public void onNavigationBarClick(int position, View paramView, MotionEvent paramMotionEvent) {
		// Positions follow initNav's order: 0 friends, 1 recent contacts, 2 collection.
		switchTab(position);
	}
}

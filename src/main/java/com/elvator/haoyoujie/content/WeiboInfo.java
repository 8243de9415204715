/*
 * Hosts three weibo tabs (friends, nearby, related to me), each in its own ViewFlipper, and
 * switches them with a three-segment PressNavigationBar. initialComponent finds the views, builds
 * the bar, creates each tab's content once and shows the first tab. onNavigationBarClick records
 * curIndex and calls switchTab, which shows one flipper, hides the other two and calls that tab's
 * handle(). onKeyDown forwards key events to the tab at curIndex, and the btn_del view is restyled
 * as a publish button that opens PublishWeiboAct.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elvator.haoyoujie.ui.PublishWeiboAct;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.PressNavigationBar;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * <strong>我的微薄界面<p>
 */
public class WeiboInfo extends SuperView implements PressNavigationBar.PressNavigationBarListener{

	// 顶部滴滴栏按钮组件
	PressNavigationBar navBar;
	//翻页组件
	ViewFlipper vf1, vf2,vf3;

	// 内容部分
	TFriendWeibo fWeibo;
	TNearbyWeibo nWeibo;
	TMineWeibo mWeibo;

	private TextView title_name;
	/**
	 * Index of the visible tab, 0 to 2, which onKeyDown reads to route key events.
	 */
	private int curIndex=0;

	//发布微博按钮
	private TextView tv_publish;
	private boolean isDel=false;
	Context mContext;



	public WeiboInfo(Context context) {
		super(context, R.layout.my_friends);
		this.mContext = context;
		// Needs tv_publish, which initialComponent assigns, to be set by the time the super
		// constructor returns.
		tv_publish.setOnClickListener(clickListener);
	}
	
	private View.OnClickListener  clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id =v.getId();
			switch (id) {
			// btn_del is the view initialComponent restyles as the publish button, so a click
			// opens the publishing screen.
			case R.id.btn_del:
				Intent it=new Intent(getContext(),PublishWeiboAct.class);
				getContext().startActivity(it);
				break;

				
			default:
				break;
			}
		}
	};
	
	

	@Override
	protected void initialComponent(Context context) {
		ImageButton btn = (ImageButton) findViewById(R.id.btnSB);
		btn.setOnClickListener(this);
		// 导航部分
		vf1 = (ViewFlipper) findViewById(R.id.vf_content1);
		vf2 = (ViewFlipper) findViewById(R.id.vf_content2);
		vf3 = (ViewFlipper) findViewById(R.id.vf_content3);

		navBar = (PressNavigationBar) this.findViewById(R.id.nav_bar);
		title_name=(TextView) findViewById(R.id.title_name);
		title_name.setText(R.string.weibo);
		// The bar is built first; the three contents must then exist before switchTab(0), which
		// calls fWeibo.handle().
		this.initNav();
		// 内容部分
		this.initTabFriend(context);
		this.initTabNearby(context);
		this.initTabMine(context);

		this.switchTab(0);

		tv_publish=(TextView) findViewById(R.id.btn_del);
		tv_publish.setText(null);
		tv_publish.setBackgroundResource(R.drawable.publish_weibo_bg);
	}

	/**
	 * 导航部分<p>
	 */
	private void initNav() {
		// Parallel arrays with one entry per segment; the loop runs to image.length, so every
		// array needs at least that many entries.
		String[] text = { "好友", "附近", "与我相关" };
		int[] textSize = { 18, 18, 18 };
		int[] textColor = { Color.BLACK, Color.BLACK, Color.BLACK };
		int[] textSelectColor = { Color.WHITE, Color.WHITE, Color.WHITE };
		int[] image = { R.drawable.message_left_button_normal,
				R.drawable.message_middle_button_normal, R.drawable.message_right_button_normal };
		int[] imageSelected = { R.drawable.message_left_button_pressed,
				R.drawable.message_middle_button_pressed, R.drawable.message_right_button_pressed };

		List<Map<String, Object>> pressBarList = new LinkedList<Map<String, Object>>();

		for (int i = 0; i < image.length; i++) {
			// Each segment is described by one map keyed by property name and passed to the bar in
			// order.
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The base result is replaced by the active tab's answer when curIndex is 0 to 2 and kept
		// for any other index.
		boolean bool = super.onKeyDown(keyCode, event);
		switch (curIndex) {
		case 0:
			bool=fWeibo.onKeyDown(keyCode, event);
			break;
		case 1:
			bool=nWeibo.onKeyDown(keyCode, event);
			break;
		case 2:
			bool=mWeibo.onKeyDown(keyCode, event);
			break;
		default:
			break;
		}
		return bool;
	}
	/**
	 * Leaves exactly one flipper visible and refreshes its content; values outside 0 to 2 change
	 * nothing.
	 */
	private void switchTab(int c) {
		switch (c) {
		case 0:
			vf1.setVisibility(View.VISIBLE);
			vf2.setVisibility(View.GONE);
			vf3.setVisibility(View.GONE);
			fWeibo.handle();
			break;
		case 1:
			vf1.setVisibility(View.GONE);
			vf2.setVisibility(View.VISIBLE);
			vf3.setVisibility(View.GONE);
			nWeibo.handle();
			break;
		case 2:
			vf1.setVisibility(View.GONE);
			vf2.setVisibility(View.GONE);
			vf3.setVisibility(View.VISIBLE);
			mWeibo.handle();
			break;

		default:
			break;
		}
	}
	/**
	 * 初始化“与我相关”模块<p>
	 *         
	 * @param context
	 */
	private void initTabMine(Context context) {
		// Created only when null, so repeated calls do not add a second view to the flipper; the
		// other two init methods follow the same rule.
		if (mWeibo == null) {
			mWeibo = new TMineWeibo(context);
			vf3.addView(mWeibo);
		}
	}
	/**
	 * 初始化“附近”模块<p>
	 *        
	 * @param context
	 */
	private void initTabNearby(Context context) {
		if (nWeibo == null) {
			nWeibo = new TNearbyWeibo(context);
			vf2.addView(nWeibo);
		}
		
	}
	/**
	 * 初始化“好友”模块<p>
	 *         
	 * @param context
	 */
	private void initTabFriend(Context context) {
		if (fWeibo == null) {
			fWeibo = new TFriendWeibo(context);
			vf1.addView(fWeibo);
		}

	}

	@Override
	public void onNavigationBarClick(int position, View paramView,
			MotionEvent paramMotionEvent) {
		Log.e("position:"+position);
		// Stored before switching so later key events go to the newly shown tab; positions outside
		// 0 to 2 still update it but switch nothing.
		this.curIndex=position;

		switch (position) {
		case 0:
			this.switchTab(0);
			break;

		case 1:
			this.switchTab(1);
			break;
		case 2:
			this.switchTab(2);
			break;

		default:
			break;
		}
		
	}
}

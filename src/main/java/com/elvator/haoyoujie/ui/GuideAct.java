/*
 * Shows four guide pages in a ViewPager and leads to the main screen from the last one. All four
 * views are inflated up front into pageViews, and the adapter adds and removes those same
 * instances as the pager asks, so a page is never inflated twice. Only the last page's btn_guide
 * gets a listener; its tap opens NewHyjActivity and finishes the guide, so Back does not return to
 * it.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 引导页: 首次登录或注册后显示, 最后一页进入主界面
 */
public class GuideAct extends BaseActivity implements View.OnClickListener {

	private static final int[] PAGES = { R.layout.guide_item0,
			R.layout.guide_item1, R.layout.guide_item2, R.layout.guide_item3 };

	private ArrayList<View> pageViews = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		for (int page : PAGES) {
			pageViews.add(getLayoutInflater().inflate(page, null));
		}
		// PAGES.length - 1 is 3, the last page.
		pageViews.get(PAGES.length - 1).findViewById(R.id.btn_guide)
				.setOnClickListener(this);
		ViewPager pager = (ViewPager) findViewById(R.id.guidePages);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Identity works because instantiateItem returns the page view itself as the key.
				return view == object;
			}

			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(pageViews.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		// No id check is needed: the last page's button is the only view registered.
		startActivity(new Intent(this, NewHyjActivity.class));
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}

/*
 * Shows a swipeable pager of event cards with a row of dot indicators beneath it. A background
 * task fetches a JSON list. When it finishes, each item becomes a card view built by setView and a
 * dot ImageView. These are kept in pageViews and imageViews, which the adapter and the page-change
 * callback index by the same position. A broadcast receiver registered at setup and unregistered
 * on detach clears the pager and dots, then fetches again. Tapping a card opens a detail screen
 * with that item's JSON.
 */
package com.elvator.haoyoujie.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.Fun_Tj_Detail;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFunctionTj extends SuperView implements TabHandler,
		ViewPager.OnPageChangeListener {

	private ImageView[] imageViews;
	int page_num = 1;
	private ViewPager viewPager;
	private ArrayList<View> pageViews;

	private ViewGroup group;
	private ImageView imageView;

	private View load_progress;
	Context mContext;

	FunUpdateUIReceiver updateui;

	public TFunctionTj(Context context) {
		super(context, R.layout.t_fun_tj); // 委托去初始化
	}

	@Override
	protected void initialComponent(Context context) {
		// The fetch starts before the views below are looked up. That is fine: onPostExecute is
		// posted to the main thread, which is still running this method, so viewPager, group and
		// load_progress are assigned before any result arrives.
		new GetTjFunctionTask().execute();
		Log.e("TjFun", "----initialComponent 注册-----");
		// 注册刷新广播，只有当前屏幕有效
		updateui = new FunUpdateUIReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.zuji.haoyouji.FUN");
		// This registration is undone in onDetachedFromWindow. Both are needed so the receiver
		// does not outlive the view.
		getContext().registerReceiver(updateui, myIntentFilter);

		mContext = context;
		viewPager = (ViewPager) findViewById(R.id.guidePages);
		load_progress = findViewById(R.id.load_progress);
		group = (ViewGroup) findViewById(R.id.viewGroup);

		viewPager.setOnPageChangeListener(this);

	}

	@Override
	public void handle() {
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.e("TjFun", "----销毁-----");
		getContext().unregisterReceiver(updateui);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		Log.e("TjFun", "----初始化-----");

		super.onAttachedToWindow();
	}

	/**
	 * Builds one card from one JSON item. getString throws if a key is missing; the catch below
	 * still returns the view. Fields after the failing key, and the click listener, are then left
	 * unset.
	 */
	public View setView(final JSONObject jobj) {
		ViewPagerHolder holder = new ViewPagerHolder();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.function_tj_item, null);
		holder.ivPic = (ImageView) view.findViewById(R.id.iv_pic);
		holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		holder.tvTime = (TextView) view.findViewById(R.id.tv_stime);
		holder.tvAddr = (TextView) view.findViewById(R.id.tv_addr);
		holder.tvIntr = (TextView) view.findViewById(R.id.tv_intro);

		try {
			String fun_pic = jobj.getString("pic");
			// An empty pic value shows the placeholder drawable instead of loading a remote image.
			if (!fun_pic.equals("")) {
				FileUtils.setNoRoundSrc(getContext(), holder.ivPic,
						"http://api.example/api/460" + fun_pic, R.drawable.pic_bg);

			} else {
				holder.ivPic.setImageResource(R.drawable.pic_bg);
			}

			holder.tvTitle.setText(jobj.getString("title"));
			holder.tvTime.setText("时间:" + jobj.getString("sdate"));
			holder.tvAddr.setText("地点:" + jobj.getString("addr"));
			holder.tvIntr.setText("简介:" + jobj.getString("message_text"));
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext, Fun_Tj_Detail.class);
					// The whole item is serialised to a string extra, so the detail screen
					// receives every field, not just those shown here.
					it.putExtra("funDetail", jobj.toString());
					getContext().startActivity(it);

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// position indexes imageViews directly. This relies on the dots having been built
		// one-to-one with pageViews in onPostExecute.
		page_num = position;
		imageViews[position].setImageResource(R.drawable.view_page_green);
		// Every dot except the selected one is reset to grey, so exactly one dot is green at a
		// time.
		for (int i = 0; i < imageViews.length; i++) {
			if (position != i) {
				imageViews[i].setImageResource(R.drawable.view_page_hui);
			}
		}
	}

	private class ViewPagerHolder {
		ImageView ivPic;
		TextView tvTitle;
		TextView tvTime;
		TextView tvAddr;
		TextView tvIntr;
	}

	/**
	 * Serves the views held in pageViews. isViewFromObject compares by identity, which works
	 * because instantiateItem returns the page view itself.
	 */
	public class GuidePageAdapter extends PagerAdapter {

		// 销毁position位置的界面
		@Override
		public void destroyItem(View v, int position, Object object) {
			((ViewPager) v).removeView(pageViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {

		}

		// 获取当前窗体界面数
		@Override
		public int getCount() {
			return pageViews.size();
		}

		// 初始化position位置的界面
		@Override
		public Object instantiateItem(View v, int position) {

			((ViewPager) v).addView(pageViews.get(position));
			return pageViews.get(position);

		}

		// 判断是否由对象生成界面
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the data set is
			// refreshed, so all pages are re-instantiated.
			return POSITION_NONE;
		}

		@Override
		public void setPrimaryItem(View container, int position,
				Object object) {
			page_num = position;
		}

	}

	class GetTjFunctionTask extends
			AsyncTask<Void, Void, ArrayList<JSONObject>> {
		@Override
		protected ArrayList<JSONObject> doInBackground(Void... params) {
			// This list comes back empty on any exception or an empty array. onPostExecute then
			// just hides the progress view.
			ArrayList<JSONObject> list_friend_more = new ArrayList<JSONObject>();
			String res = WeiboContext.getInstance().getTjFunction("0", "5");
			try {
				// Expects a top-level object whose data member holds an info array; any other
				// shape throws and is caught below.
				JSONArray array = new JSONObject(res).getJSONObject("data")
						.getJSONArray("info");
				if (array != null && array.length() > 0) {
					int lenth = array.length();
					for (int i = 0; i < lenth; i++) {
						list_friend_more.add(array.optJSONObject(i));
					}
					return list_friend_more;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list_friend_more;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			if (result.size() > 0) {
				// Both collections are recreated on every completed fetch, replacing those from
				// any previous load.
				imageViews = new ImageView[result.size()];
				pageViews = new ArrayList<View>();

				for (int i = 0; i < result.size(); i++) {
					imageView = new ImageView(getContext());
					// The 24 and 7 values are raw pixels, not density-independent units.
					imageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
					imageView.setPadding(7, 7, 7, 7);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					imageViews[i] = imageView;
					// The first dot starts green because the pager opens on position 0.
					if (i == 0) {
						imageViews[i]
								.setImageResource(R.drawable.view_page_green);
					} else {
						imageViews[i].setImageResource(R.drawable.view_page_hui);
					}
					group.addView(imageViews[i]);
					pageViews.add(setView(result.get(i)));
					// Each pass installs a new adapter over the pages added so far, so the adapter
					// set on the final pass covers every page.
					viewPager.setAdapter(new GuidePageAdapter());

				}
			}
			// Runs whether or not items arrived, so the spinner never stays up after a fetch.
			load_progress.setVisibility(View.GONE);
		}
	}

	class FunUpdateUIReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The pager and dots are cleared right away, and the new task refills them when it
			// completes. The user sees only the spinner in between.
			load_progress.setVisibility(View.VISIBLE);
			new GetTjFunctionTask().execute();

			viewPager.setAdapter(null);
			group.removeAllViews();

		}
	}

}

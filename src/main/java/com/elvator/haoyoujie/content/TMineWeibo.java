/*
 * Shows the user's weibo entries in a pull-to-refresh list, fetching ten at a time from offset
 * start in a background AsyncTask, and opens a detail screen when a row is tapped. The task built
 * in initialComponent is started once by handle(). Later loads come from the pull gesture, the
 * footer click or a broadcast, and each one sets getDataType and start and then builds a new task.
 * doInBackground writes count, which onPostExecute compares with the list size to decide whether
 * the footer stays visible.
 */
package com.elvator.haoyoujie.content;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.MineWeiboAdapter;
import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.WeiBoDetailAct;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TMineWeibo extends TabContent implements TabHandler,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	private List<Weibo> list = new ArrayList<Weibo>();
	private PullToRefreshListView listview;
	private View footbarView;
	private View progress;
	private View more;
	private MineWeiboAdapter adapter;
	private ListView lv;
	private GetDataTask task;
	ProgressDialog dialog;
	private int start = 0;
	private Context mContext;
	private int getDataType =1; //1 first load 2 refresh 3 more
	/**
	 * Total number of entries reported by the server; when it equals list.size(), every entry has
	 * been loaded and the footer is hidden.
	 */
	private int count = 0;


	/**
	 * Lets another screen force a reload; it is registered in onAttachedToWindow and unregistered
	 * in onDetachedFromWindow, so it only fires while this view is attached.
	 */
	private BroadcastReceiver initWeiboBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TMineWeibo.this.onRefresh(listview);
		}
	};


	public TMineWeibo(Context context) {
		super(context, R.layout.t_comn_weibo);
	}

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter(
				"com.elvator.haoyoujie.content.TFriendWeibo");
		getContext().registerReceiver(initWeiboBr, filter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(initWeiboBr);
		super.onDetachedFromWindow();
	}

	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		mContext = context;

		listview = (PullToRefreshListView) findViewById(R.id.weibo_listview);

		progress = findViewById(R.id.load_progress);

		lv = listview.getRefreshableView();
		lv.setOnItemClickListener(this);
		
		footbarView = LayoutInflater.from(mContext).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		lv.addFooterView(footbarView);

		// 下拉刷新
		listview.setOnRefreshListener(this);

		// Created but not started; handle() starts it the first time this tab is shown.
		task = new GetDataTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// 列表头部占一个位置
		Weibo wb = list.get(pos-1);
		Intent it = new Intent(getContext(), WeiBoDetailAct.class);

		// 跳转到wb详情页
		it.putExtra("data", wb.getSrcId());
		getContext().startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// Offsets the next request by the rows already shown, e.g. after one page of 10 the next
		// call asks from offset 10; with an empty list, start keeps its previous value.
		if (list != null && !list.isEmpty())
			start = list.size();
			
		getDataType = 3;
		
		more.setVisibility(View.VISIBLE);
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void handle() {
		// An AsyncTask can execute only once, so after the first run its status is no longer
		// PENDING and repeated calls do nothing.
		if (task != null
				&& AsyncTask.Status.PENDING == task.getStatus()) {
			task.execute();
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, List<Weibo>> {

		@Override
		protected List<Weibo> doInBackground(Void... params) {
			// Runs off the UI thread; a null response, a non-zero ret or a JSON error all leave
			// the result null.
			String res = WeiboContext.getInstance().getMineWeibo(start, 10);
			List<Weibo> list = null;
			if (res != null) {
				try {
					JSONObject resobj = new JSONObject(res);
					int ret = resobj.getInt("ret");
					if (ret == 0) {
						count = resobj.getInt("count");
						list = Weibo.constructMyReplyList(res);
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}

			}
			return list;
		}

		@Override
		protected void onPostExecute(final List<Weibo> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			
			// A null or empty result leaves the shown rows and the footer untouched, but the
			// pull-to-refresh spinner is still stopped below.
			if (rs != null && !rs.isEmpty()) {
				// Types 1 and 2 replace the rows while type 3 appends to them.
				if (getDataType == 1 || getDataType == 2)
					list.clear();

				list.addAll(rs);
				// E.g. with count 25, pages of 10, 10 and 5 reach 25 rows, so the footer hides
				// after the third load.
				if(count == list.size())
					footbarView.setVisibility(View.GONE);
				else
					footbarView.setVisibility(View.VISIBLE);

				// The adapter holds this same list object, so later loads only need
				// notifyDataSetChanged.
				if (adapter == null) {
					adapter = new MineWeiboAdapter(mContext, lv, list);
					lv.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
			}

			listview.onRefreshComplete();

		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Restarting from offset 0 with type 2 makes onPostExecute replace the rows with the first
		// page; the task is local, so the task field still refers to the earlier one.
		getDataType = 2;
		start = 0;
		GetDataTask task = new GetDataTask();
		task.execute();
	}
}

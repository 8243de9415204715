/*
 * Lists the user's own activities in a pull-to-refresh list, fetched page by page from
 * WeiboContext.getMyFunction with the page number and a fixed second argument of "10". handle()
 * starts the first page once, a pull-down and the broadcast reload page 1, and the footer asks for
 * the next page. Every GetMyFunction task shares pid, totalnum and res_list_fun with the view. The
 * adapter is built with an extra true flag.
 */
package com.elvator.haoyoujie.content;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.FunctionAdapter;
import com.elvator.haoyoujie.ui.Fun_Detail;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFunctionMy extends SuperView implements TabHandler {

	PullToRefreshListView pull_list_fun_my;
	ListView list_fun_my;
	View pro;
	View more;
	View footbarView;
	ProgressDialog pro_da;
	/**
	 * The next page to request, starting at 1. It is reset to 1 by a pull-down and the broadcast,
	 * and raised by the footer before each request.
	 */
	int pid = 1;
	int totalnum;
	Context mContext;
	FunctionAdapter fad;
	GetMyFunction task;
	MyFunUpdateUIReceiver updateui;

	public TFunctionMy(Context context) {
		super(context, R.layout.t_visitors);
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		Log.e("MyFun", "----initialComponent 注册-----");
		updateui = new MyFunUpdateUIReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.zuji.haoyouji.FUN");
		// Registers for the same action as TFunctionCity, so a single broadcast reloads page 1 in
		// both tabs. It is unregistered in onDetachedFromWindow.
		getContext().registerReceiver(updateui, myIntentFilter);
		pro = findViewById(R.id.load_progress);
		pull_list_fun_my = (PullToRefreshListView) findViewById(R.id.listView_vistors);
		list_fun_my = pull_list_fun_my.getRefreshableView();
		View v = LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null);
		pull_list_fun_my.setEmptyView(v);
		res_list_fun = new ArrayList<JSONObject>();
		pro_da = new ProgressDialog(mContext);
		pro_da.setMessage("请稍候……");
		// 用于加载更多的footerView
		footbarView = LayoutInflater.from(context).inflate(R.layout.new_footer,
				null);
		more = (View) footbarView.findViewById(R.id.refPb);
		addListener();

		task = new GetMyFunction();
	}

	protected void addListener() {
		pull_list_fun_my.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtil.checkNet(mContext)) {
					pid = 1;
					new GetMyFunction().execute(String.valueOf(pid), "10");
				} else {
					NetUtil.net_show(mContext);
					// No task runs when the network check fails, so the refresh indicator is ended
					// here.
					pull_list_fun_my.onRefreshComplete();
				}

			}
		});
		footbarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				more.setVisibility(View.VISIBLE);
				// Raised before the request, and lowered again in onPostExecute if the page fails.
				// Example: pid 2 becomes 3, page 3 fails, and pid goes back to 2.
				pid++;
				new GetMyFunction().execute(String.valueOf(pid), "10");
			}
		});
		list_fun_my.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext, Fun_Detail.class);
				// position - 1 indexes fad.alls, so the code counts one row above the first
				// activity.
				it.putExtra("funDetail", fad.alls.get(position - 1).toString());
				getContext().startActivity(it);
			}
		});
	}

	private ArrayList<JSONObject> res_list_fun;

	@Override
	public void handle() {
		// The first call executes the task and later calls do nothing, because an AsyncTask can
		// execute only once.
		if (task != null && AsyncTask.Status.PENDING == task.getStatus()) {
			task.execute(String.valueOf(pid), "10");
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.e("MyFun", "----销毁-----");
		getContext().unregisterReceiver(updateui);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		Log.e("MyFun", "----初始化-----");
		super.onAttachedToWindow();
	}

	class GetMyFunction extends AsyncTask<String, Void, ArrayList<JSONObject>> {
		int page;

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			ArrayList<JSONObject> list_json = new ArrayList<JSONObject>();
			page = Integer.parseInt(params[0]);
			try {

				String res = WeiboContext.getInstance().getMyFunction(
						params[0], params[1]);
				// The response must be a JSON object whose data holds an info array, with an
				// optional total that defaults to 0. Any exception returns null, which
				// onPostExecute reports as a failure.
				JSONObject data = new JSONObject(res).getJSONObject("data");
				JSONArray j_arr = data.getJSONArray("info");
				totalnum = data.optInt("total", 0);
				int size = j_arr.length();
				for (int i = 0; i < size; i++) {
					list_json.add(j_arr.getJSONObject(i));
				}

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return list_json;

		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			pro.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			pull_list_fun_my.onRefreshComplete();
			if (result == null) {
				Toast.makeText(getContext(), R.string.retry_info, 1000).show();
				// Only a later page still equal to pid is rolled back. After a pull-down has reset
				// pid to 1, the failed page no longer matches and pid stays as it is.
				if (page > 1 && pid == page) {
					pid--;
				}
			} else {
				int size = result.size();
				if (page == 1) {
					// Page 1 replaces the list with the fresh result and builds a new adapter on
					// it. Later pages append through res_list_fun and notify that adapter.
					res_list_fun.clear();
					res_list_fun = result;
					fad = new FunctionAdapter(getContext(), res_list_fun,
							list_fun_my, true);
					list_fun_my.setAdapter(fad);
					// The footer is kept only while the adapter count differs from totalnum. It is
					// removed first so it is never added twice. Example: with a total of 25, it
					// stays at 10 and 20 items and is dropped at 25.
					if (totalnum == fad.getCount()) {
						list_fun_my.removeFooterView(footbarView);
					} else {
						list_fun_my.removeFooterView(footbarView);
						list_fun_my.addFooterView(footbarView);
					}
				} else {
					res_list_fun.addAll(result);
					fad.notifyDataSetChanged();
					if (totalnum == fad.getCount()) {
						list_fun_my.removeFooterView(footbarView);
					} else {
						list_fun_my.removeFooterView(footbarView);
						list_fun_my.addFooterView(footbarView);
					}
				}
			}
		}
	}

	class MyFunUpdateUIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the refreshing state for the page 1 reload below, and onPostExecute ends it
			// with onRefreshComplete.
			pull_list_fun_my.setRefreshing(false);
			pid = 1;
			new GetMyFunction().execute(String.valueOf(pid), "10");
		}

	}
}

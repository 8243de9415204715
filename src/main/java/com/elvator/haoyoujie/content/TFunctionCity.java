/*
 * Shows activities for the user's province and city in a pull-to-refresh list, fetched page by
 * page from WeiboContext.getFunction with the user's token. handle() starts the first page once
 * and waits for a location lookup when the codes are missing. A pull-down, the "load more" footer
 * and a broadcast on the FUN action each start a fresh GetCityFunction task. Every task shares
 * pid, totalnum and res_list_fun with the view: page 1 replaces the list and the adapter, later
 * pages append, and a failed later page rolls pid back.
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.FunctionAdapter;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.Fun_Detail;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TFunctionCity extends SuperView implements TabHandler {

	PullToRefreshListView pull_list_fun_city;
	ListView list_fun_city;
	View pro;
	View more;
	View footbarView;
	ProgressDialog pro_da;
	/**
	 * The next page to request, starting at 1. A pull-down and the broadcast reset it to 1, and
	 * the footer raises it before each request.
	 */
	int pid = 1;
	/**
	 * The total reported by the last response. It is written on the background thread and compared
	 * with the adapter count to decide whether the footer stays.
	 */
	int totalnum;
	Context mContext;
	FunctionAdapter fad;
	MyLocation loc;
	GetCityFunction task;
	CityFunUpdateUIReceiver updateui;

	public TFunctionCity(Context context) {
		super(context, R.layout.t_visitors);
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		updateui = new CityFunUpdateUIReceiver();
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.zuji.haoyouji.FUN");
		// TFunctionMy listens for the same action, so one broadcast reloads page 1 in both tabs.
		// The receiver is unregistered in onDetachedFromWindow.
		getContext().registerReceiver(updateui, myIntentFilter);
		pro = findViewById(R.id.load_progress);
		pull_list_fun_city = (PullToRefreshListView) findViewById(R.id.listView_vistors);
		list_fun_city = pull_list_fun_city.getRefreshableView();
		View v = LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null);
		pull_list_fun_city.setEmptyView(v);
		res_list_fun = new ArrayList<JSONObject>();
		pro_da = new ProgressDialog(mContext);
		pro_da.setMessage("请稍候……");
		// 用于加载更多的footerView
		footbarView = LayoutInflater.from(context).inflate(R.layout.new_footer,
				null);
		more = (View) footbarView.findViewById(R.id.refPb);
		loc = MyLocation.getInstance(mContext);
		addListener();
		task = new GetCityFunction();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(updateui);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	protected void addListener() {
		pull_list_fun_city.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtil.checkNet(mContext)) {
					pid = 1;
					new GetCityFunction().execute(String.valueOf(pid),
							loc.province_code, loc.city_code);
				} else {
					NetUtil.net_show(mContext);
					// No task runs without a network, so the refresh indicator is ended here
					// instead of in onPostExecute.
					pull_list_fun_city.onRefreshComplete();
				}

			}
		});
		footbarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				more.setVisibility(View.VISIBLE);
				// pid is raised before the request, and if that page fails, onPostExecute lowers
				// it again so the next click asks for the same page. Example: pid is 2, the click
				// makes it 3, page 3 fails, and pid returns to 2.
				pid++;
				new GetCityFunction().execute(String.valueOf(pid),
						loc.province_code, loc.city_code);
			}
		});
		list_fun_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext, Fun_Detail.class);
				// The code subtracts one from position to index fad.alls, so it counts one row
				// above the first activity.
				it.putExtra("funDetail", fad.alls.get(position - 1).toString());
				getContext().startActivity(it);

			}
		});
	}

	private ArrayList<JSONObject> res_list_fun;

	@Override
	public void handle() {
		// The PENDING check makes later calls do nothing: once the task has started, later tab
		// switches keep whatever the list already shows.
		if (task != null && AsyncTask.Status.PENDING == task.getStatus()) {
			if (loc.province_code == null || loc.city_code == null) {
				TextView textView = (TextView) pro
						.findViewById(R.id.progress_tv);
				textView.setText("正在获取地理位置");
				// The location lookup runs asynchronously, so the first page is asked for 3 seconds
				// later, without holding up the screen, in the hope the codes are ready by then. If
				// they are still null, they are passed on as null.
				loc.getLocation();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						// Checked again because a second handle() within the 3 seconds posts
						// another runnable. Only the first runnable finds the task PENDING, and an
						// AsyncTask executed twice throws IllegalStateException.
						if (AsyncTask.Status.PENDING == task.getStatus())
							task.execute(String.valueOf(pid), loc.province_code, loc.city_code);
					}
				}, 3 * 1000);
				return;
			}
			task.execute(String.valueOf(pid), loc.province_code, loc.city_code);
		}

	}

	class GetCityFunction extends AsyncTask<String, Void, ArrayList<JSONObject>> {
		int page;

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			ArrayList<JSONObject> list_json = new ArrayList<JSONObject>();
			page = Integer.parseInt(params[0]);
			try {

				String res = WeiboContext.getInstance().getFunction(
						UserData.getInstance().token, params[0], params[1],
						params[2]);
				// Expects a JSON object whose data holds an info array and an optional total that
				// defaults to 0. Any exception from the request or from parsing returns null.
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
			pull_list_fun_city.onRefreshComplete();
			if (result == null) {
				// Rolls pid back only for a later page that is still the latest one asked for. If
				// a pull-down has since reset pid to 1, pid no longer equals page and is left
				// alone.
				if (page > 1 && pid == page) {
					pid--;
				}
				Toast.makeText(getContext(), R.string.retry_info, 1000).show();
			} else {
				int size = result.size();
				if (page == 1) {
					// Page 1 swaps in the new result list and builds a new adapter on it, so later
					// pages append to that same list through res_list_fun.
					res_list_fun.clear();
					res_list_fun = result;
					fad = new FunctionAdapter(getContext(), res_list_fun,
							list_fun_city);
					list_fun_city.setAdapter(fad);
					// The footer stays until the loaded count equals the total exactly. It is
					// removed and added again after each later page, so it shows once and its state
					// follows the last response.
					if (totalnum == fad.getCount()) {
						list_fun_city.removeFooterView(footbarView);
					} else {
						list_fun_city.removeFooterView(footbarView);
						list_fun_city.addFooterView(footbarView);
					}
				} else {
					res_list_fun.addAll(result);
					fad.notifyDataSetChanged();
					// Example: with a total of 25, the footer stays while the adapter counts 10 or
					// 20 and is dropped at 25.
					if (totalnum == fad.getCount()) {
						list_fun_city.removeFooterView(footbarView);
					} else {
						list_fun_city.removeFooterView(footbarView);
						list_fun_city.addFooterView(footbarView);
					}
				}
			}
		}
	}

	class CityFunUpdateUIReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Shows the refreshing state for the reload below, and onRefreshComplete in
			// onPostExecute ends it.
			pull_list_fun_city.setRefreshing(false);
			pid = 1;
			new GetCityFunction().execute(String.valueOf(pid),
					loc.province_code, loc.city_code);
		}

	}
}

/*
 * Shows a paged list of users taken from WeiboContext.getPraiseList for the id passed as the
 * "data" Intent extra, ten entries per request, loaded on a background GetDataTask. Three triggers
 * start a task: the first load in initialComponent, pull-to-refresh and a tap on the footer. They
 * share the fields startindex and getDataType, which tell the task where to start and whether
 * onPostExecute replaces or appends to the shared list. The adapter is built on the first
 * non-empty result and only notified afterwards. Tapping a row opens UserAct with that row's uid.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.UserListAdapter;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraiseListAct extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView pullListView;
	private ListView allFriends;
	public UserListAdapter friends;
	private TextView title;
	/**
	 * Backing list handed to UserListAdapter; it is only cleared and appended in place, so the
	 * adapter keeps seeing the same object.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
	private Button left, right;
	private View footbarView;
	private View more;
	private String id;
	/**
	 * Offset sent to the server: 0 for the first load and refresh, the count of rows already held
	 * for a footer load.
	 */
	private int startindex = 0;
	private View progress;
	private GetDataTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.praise_list);

		initialComponent();
	}

	private void initialComponent() {
		pullListView = (PullToRefreshListView) findViewById(R.id.listView_friend);
		allFriends = pullListView.getRefreshableView();
		progress = findViewById(R.id.load_progress);
		allFriends.setOnItemClickListener(this);
		left = (Button) findViewById(R.id.btn_top_left);
		right = (Button) findViewById(R.id.btn_top_right);
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title = (TextView) findViewById(R.id.ww_top_center);
		title.setText("");

		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer,
				null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		allFriends.addFooterView(footbarView);
		pullListView.setOnRefreshListener(this);

		id = getIntent().getStringExtra("data");
		task = new GetDataTask();
		task.execute();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, UserAct.class);
		try {
			// List indices run one behind the row position, so position 1 reads list.get(0); an
			// out-of-range position or a missing "uid" lands in the catch and is only logged.
			String uid = list.get(position - 1).getString("uid");
			it.putExtra("uid", uid);
			startActivity(it);
		} catch (Exception e) {
			Log.e("e", "error" + e);
		}

	}

	/**
	 * 1 is the first load, 2 a refresh and 3 a footer load; onPostExecute clears the list only for
	 * 1 and 2.
	 */
	private int getDataType = 1;

	@Override
	public void onClick(View v) {
		// Footer taps are ignored while a task is pending or running, so two appends never race
		// for the same offset.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		if (null != list && !list.isEmpty()) {
			// The next page starts after the rows already shown: with 20 rows, startindex becomes
			// 20 and the request asks for 10 more from there.
			startindex = list.size();
		}
		getDataType = 3;
		more.setVisibility(View.VISIBLE);
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (task != null) {
			// cancel(false) does not interrupt the request, but a cancelled AsyncTask skips
			// onPostExecute, so a stale page cannot overwrite the refreshed one.
			task.cancel(false);
		}
		getDataType = 2;
		startindex = 0;
		task = new GetDataTask();
		task.execute();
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

	class GetDataTask extends AsyncTask<Void, Void, List<JSONObject>> {
		@Override
		protected List<JSONObject> doInBackground(Void... params) {
			String res = WeiboContext.getInstance().getPraiseList(id,
					startindex, 10);
			// Stays null if the request returned nothing; becomes an empty list when "data" is
			// missing or empty or the JSON fails to parse.
			List<JSONObject> list = null;
			if (null != res) {
				list = new ArrayList<JSONObject>();
				try {
					JSONObject json = new JSONObject(res);
					JSONArray datas = json.getJSONArray("data");
					if (null != datas && datas.length() > 0) {
						int lenth = datas.length();
						for (int i = 0; i < lenth; i++) {
							list.add(datas.optJSONObject(i));
						}
						return list;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return list;

		}

		@Override
		protected void onPostExecute(List<JSONObject> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			// A null or empty result leaves the current rows untouched, while the pull-to-refresh
			// indicator is still closed below.
			if (null != rs && !rs.isEmpty()) {
				if (getDataType == 1 || getDataType == 2)
					list.clear();
				list.addAll(rs);
				if (friends == null) {
					friends = new UserListAdapter(PraiseListAct.this, list,
							allFriends);
					allFriends.setAdapter(friends);
				} else
					friends.notifyDataSetChanged();
			}
			pullListView.onRefreshComplete();
		}
	}

}

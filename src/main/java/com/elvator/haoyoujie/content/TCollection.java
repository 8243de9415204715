/*
 * Shows the current user's collection in a pull-to-refresh list, with a footer that loads further
 * entries. Each load runs a GetDataTask that reads startindex and key from the shared map, fetches
 * through WeiboContext with the user's token and records hasnext. onPostExecute then replaces the
 * list for initial loads and refreshes, or appends for load-more, depending on getDataType. handle
 * starts the prepared first task. It must run before the footer is clicked, because onClick writes
 * into map without creating it.
 */
package com.elvator.haoyoujie.content;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.CollectAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TCollection extends TabContent implements AdapterView.OnItemClickListener,TabHandler,View.OnClickListener,PullToRefreshBase.OnRefreshListener<ListView>{
	private PullToRefreshListView pull_uc_listview;
	public CollectAdapter adapter;
	private List<JSONObject> list = new ArrayList<JSONObject>();
	public String uid;
	public String name;
	private View footbarView, more, view_pro;
	private GetDataTask task;
	/**
	 * startindex is the offset for the next request; hasNext comes from the last reply, and 1
	 * keeps the footer visible.
	 */
	private int startindex = 0,hasNext=0;
	private ListView uc_listview;
	/**
	 * Request parameters read by GetDataTask; no key entry is ever put, so the keyword passed on
	 * is null.
	 */
	private HashMap<String,String> map=null;
	// 1: 初始加载, 2: 刷新, 3: 加载更多
	private int getDataType = 1;
	
	public TCollection(Context context) {
		super(context,R.layout.t_collection);
	}
	
	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		((Activity) vActivity).getIntent();
		name = UserData.getInstance().name;
		uid = UserData.getInstance().uid;
		view_pro = findViewById(R.id.load_progress);
		pull_uc_listview = (PullToRefreshListView)findViewById(R.id.coll_listview);
		uc_listview = pull_uc_listview.getRefreshableView();
		pull_uc_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh asks from offset 0 and marks type 2, so the results replace the list.
				getDataType = 2;
				map=new HashMap<String,String>();
				map.put("startindex", "0");
				task = new GetDataTask();
				task.execute();
			}
		});
		uc_listview.setOnItemClickListener(this);
		footbarView = LayoutInflater.from(context).inflate(R.layout.new_footer, null);
		more=footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		uc_listview.addFooterView(footbarView);
		// Prepared but not run; handle executes it.
		task = new GetDataTask();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
		Intent it = new Intent(getContext(), UserAct.class);
		try {
			// position - 1 maps a row to its entry in list.
			String uid = list.get(position - 1).getString("uid");
			it.putExtra("uid", uid);
			getContext().startActivity(it);
		} catch (Exception e) {
			Log.e("error"+e);
		}
	}
	
	@Override
	public void handle() {
		// Only acts once: after execute the task is no longer PENDING, and refreshes replace it
		// with tasks that have already started.
		if (null!=task && AsyncTask.Status.PENDING==task.getStatus()) {
			map=new HashMap<String,String>();
			map.put("startindex", "0");
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		// The offset equals the items already shown, so 20 shown entries request from startindex
		// 20; with an empty list the previous startindex is reused.
		if (list!=null && !list.isEmpty()) {
			int size=list.size();
			startindex=size;
		}
		map.put("startindex", startindex+"");
		getDataType = 3;
		more.setVisibility(View.VISIBLE);
		task = new GetDataTask();
		task.execute();
	}
	

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataType = 2;
		startindex=0;
		map=new HashMap<String,String>();
		map.put("startindex",startindex+"");
		task = new GetDataTask();
		task.execute();
	}
	
	class GetDataTask extends AsyncTask<Void, Void, List<JSONObject>> {
		@Override
		protected List<JSONObject> doInBackground(Void... params) {
			List<JSONObject> list=null;
			// Without a map nothing is requested and null is returned, which onPostExecute reports
			// as empty.
			if(map!=null){
				String startindex=map.get("startindex"),keyword=map.get("key");
				String res=WeiboContext.getInstance().getMyCollection(UserData.getInstance().token,startindex,keyword);
				list=new ArrayList<JSONObject>();
				if (null!=res) {
					try {
						JSONObject resobj=new JSONObject(res);
						int ret=resobj.getInt("ret");
						// Only a ret of 0 is parsed; any other value yields an empty list.
						if (ret==0) {
							JSONObject data=resobj.getJSONObject("data");
							// Written on the background thread and read in onPostExecute to set
							// the footer's visibility.
							hasNext=data.getInt("hasnext");
							JSONArray array=data.getJSONArray("info");
							if (null!=array && array.length()>0) {
								int lenth=array.length();
								for (int i = 0; i < lenth; i++) {
									list.add(array.optJSONObject(i));
								}
							}
						}
					} catch (JSONException e) {
						Log.e(e.getMessage());
					}
				}
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<JSONObject> result) {
			view_pro.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			// An empty result leaves the shown list untouched and only shows a toast, even on a
			// refresh.
			if (null!=result && !result.isEmpty()) {
				// Types 1 and 2 clear the list first; type 3 appends to it.
				if (getDataType == 1 || getDataType == 2) {
					list.clear();
				}
				if (hasNext == 1) {
					footbarView.setVisibility(View.VISIBLE);
				}else {
					footbarView.setVisibility(View.GONE);
				}
				list.addAll(result);
				// The adapter is created on the first non-empty result and only notified after
				// that.
				if (null==adapter) {
					adapter=new CollectAdapter(vActivity, list, uc_listview);
					uc_listview.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(vActivity, "暂无收藏", 2000).show();
			}
			// The pull indicator is ended on every outcome.
			pull_uc_listview.onRefreshComplete();
		}

	}

}

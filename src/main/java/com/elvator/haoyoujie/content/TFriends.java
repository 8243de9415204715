/*
 * Lists the user's friends with pull-to-refresh and a footer that loads more by item offset.
 * handle, onRefresh and onClick fill the shared map with request parameters and then start a
 * GetDataTask. The task reads the map on the background thread, calls getUserFriendlist and turns
 * "data.info" into JSONObjects. onPostExecute then replaces or appends to list depending on
 * getDataType. Tapping a row opens UserAct with that friend's "uid".
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.FriendListAdapter;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TFriends extends TabContent implements AdapterView.OnItemClickListener,
		View.OnClickListener, TabHandler,PullToRefreshBase.OnRefreshListener<ListView> {

	// 全部好友列表
	private ListView allFriends;
	private List<JSONObject> list=new ArrayList<JSONObject>();
	public FriendListAdapter friends;
	private View footbarView;
	private View more;
	private View progress;
	private GetDataTask task;
	private PullToRefreshListView pullListView;
	private int startindex = 0;
	// 1首次加载，2下拉刷新，3加载更多
	private int getDataType = 1;
	private Context mContext;
	/**
	 * Holds the parameters for the next request; handle and onRefresh create it, and onClick
	 * clears and refills it, so onClick expects one of those to have run first.
	 */
	private HashMap<String,String> map=null;
	private int hasNext = 0;

	public TFriends(Context context) {
		super(context, R.layout.t_friends);
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		pullListView = (PullToRefreshListView) findViewById(R.id.listView_friend);
		allFriends = pullListView.getRefreshableView();
		progress=findViewById(R.id.load_progress);
		allFriends.setOnItemClickListener(this);
		footbarView = LayoutInflater.from(mContext).inflate(
				R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		allFriends.addFooterView(footbarView);
		pullListView.setOnRefreshListener(this);
		task = new GetDataTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it=new Intent(getContext(),UserAct.class);
			try {
				// The list-view position is one past the index in list; a missing "uid" or a bad
				// index is only logged.
				String uid=list.get(position-1).getString("uid");
				it.putExtra("uid", uid);
				getContext().startActivity(it);
			} catch (Exception e) {
				Log.e("e", "error"+e);
			}
	}

	@Override
	public void onClick(View v) {
		if(list!=null && !list.isEmpty()){
			int size=list.size();
			// The next page starts at the count already loaded; for example, with 20 friends
			// shown, startindex becomes 20.
			startindex = size;
		}
		getDataType = 3;
		map.clear();
		map.put("startindex", String.valueOf(startindex));
		map.put("uid", UserData.getInstance().uid);
		map.put("groupid", "2");
		// Only load-more sends a location; the first load and refresh leave lng and lat out, so
		// the task reads them as null.
		map.put("lng", String.valueOf(MyLocation.getInstance(mContext).lng));
		map.put("lat", String.valueOf(MyLocation.getInstance(mContext).lat));
		more.setVisibility(View.VISIBLE);
		this.task = new GetDataTask();
		this.task.execute();
	}

	@Override
	public void handle() {

		// The PENDING check makes the first load happen only once, because an AsyncTask cannot
		// execute twice.
		if (this.task != null && AsyncTask.Status.PENDING == this.task.getStatus()) {
			// 首次加载
			map=new HashMap<String, String>();
			map.put("startindex", String.valueOf(startindex));
			map.put("uid", UserData.getInstance().uid);
			map.put("groupid", "2");
			this.task.execute();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataType = 2;
		// Restarting at index 0 with type 2 makes onPostExecute replace the list.
		startindex = 0;
		map=new HashMap<String, String>();
		map.put("startindex", String.valueOf(startindex));
		map.put("uid", UserData.getInstance().uid);
		map.put("groupid", "2");
		this.task = new GetDataTask();
		this.task.execute();
	}

	class GetDataTask extends AsyncTask<Void, Void, List<JSONObject>> {

		@Override
		protected List<JSONObject> doInBackground(Void... params) {
			if(map!=null){
			String startindex=map.get("startindex");
			String uid=map.get("uid");
			// No method here puts a "key" entry, so keyword is always null.
			String keyword=map.get("key");
			String lng=map.get("lng");
			String lat=map.get("lat");
			String	groupid=map.get("groupid");
			 String res=WeiboContext.getInstance().getUserFriendlist(UserData.getInstance().token, startindex, uid, keyword, lng, lat, groupid);

			 if (res != null) {

				 List<JSONObject> list=new ArrayList<JSONObject>();
				 try {
					JSONObject resobj=new JSONObject(res);
					 int ret=resobj.getInt("ret");
					// A non-zero "ret", an empty "info" array or a parse error all produce an
					// empty list, which onPostExecute treats as nothing new.
					if(ret==0) {
						JSONObject data=resobj.getJSONObject("data");
						hasNext=data.getInt("hasnext");
						JSONArray array=data.getJSONArray("info");
						if(array!=null && array.length()>0) {
							int lenth=array.length();
							for (int i=0; i < lenth; i++) {
								JSONObject obj=  array.optJSONObject(i);
								list.add(obj);
							}
							return list;
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				 return list;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<JSONObject> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			// A null or empty result leaves the list and footer unchanged; the indicators are
			// still cleared.
			if (rs!=null && !rs.isEmpty()) {

				if (getDataType == 1 || getDataType == 2) {
					list.clear();
				}

				// A hasnext of 1 hides the footer, and any other value shows it.
				if (hasNext == 1) {
					footbarView.setVisibility(View.GONE);
				} else {
					footbarView.setVisibility(View.VISIBLE);
				}

				list.addAll(rs);
				if(friends==null){
					 friends = new FriendListAdapter(mContext, list,allFriends);
					 allFriends.setAdapter(friends);
				}else {
					friends.notifyDataSetChanged();
				}
				

			}
			pullListView.onRefreshComplete();

		}
	}
}

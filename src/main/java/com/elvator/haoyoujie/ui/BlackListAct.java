/*
 * Shows the user's blacklist, which is the friend list fetched with groupid "3", in a
 * pull-to-refresh list with a load-more footer. The shared map holds the request parameters, and
 * every loader fills it before starting GetDataTask, which reads it on a background thread.
 * getDataType tells onPostExecute whether to replace or append the rows. The right button toggles
 * check boxes; a second press collects the checked uids for PutDataTask, which removes them on the
 * server and reloads from the start. BlackListAdapter reports check-box changes back through
 * CBClickCallback.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.BlackListAdapter;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlackListAct extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {
	private TextView del;
	private ImageButton back;
	private ProgressDialog dialog;
	private PullToRefreshListView pullListView;
	private ListView allFriends;
	/**
	 * Backing list for the adapter, which wraps this same instance, so it is changed in place with
	 * clear and addAll and never reassigned.
	 */
	private List<User> list = new ArrayList<User>();
	public BlackListAdapter friends;
	private GetDataTask task;
	private View progress;
	public static final int GET_FRIENDS = 1;
	public static final int GET_FRIENDS_MORE = 2;
	/**
	 * Offset sent as "startindex": 0 for a fresh or refreshed load, or the current row count for a
	 * footer load.
	 */
	private int startindex = 0;
	/**
	 * GET_FRIENDS (1) and GET_FRIENDS_MORE (2) both make onPostExecute replace the rows; the
	 * footer sets 3, which matches neither, so its rows are appended.
	 */
	private int getDataType = GET_FRIENDS;
	/**
	 * Request parameters read by GetDataTask in the background; keys that are never put, such as
	 * "key", are read as null.
	 */
	private HashMap<String, String> map = null;
	private View footbarView;
	private View more;
	private CBClickCallback cbClick;
	View.OnClickListener userClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_left:
				finish();
				break;
			case R.id.btn_right:
				if (friends != null) {
					// The first press shows the check boxes; a press while they are shown collects
					// the checked users.
					boolean isShow = friends.isShowCB();
					if (!isShow) {
						friends.setShowCB(true);
						del.setText("完成");
						friends.notifyDataSetChanged();
					} else {
						List<String> users = new LinkedList<String>();
						for (int i = 0; i < list.size(); i++) {
							User u = list.get(i);
							if (u.isChecked) {
								users.add(u.getUid());
							}
						}
						// With nothing checked, selection mode simply ends and no request is sent.
						if (users == null || users.isEmpty()) {
							friends.setShowCB(false);
							del.setText("解除");
							friends.notifyDataSetChanged();
							return;
						}
						// The dialog is hidden again in PutDataTask.onPostExecute.
						dialog.show();
						PutDataTask task = new PutDataTask();
						task.execute(users);
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.black_list);
		initial();
	}

	private void initial() {
		pullListView = (PullToRefreshListView) findViewById(R.id.listView_friend);
		allFriends = pullListView.getRefreshableView();
		progress = findViewById(R.id.load_progress);
		allFriends.setOnItemClickListener(this);
		back = (ImageButton) findViewById(R.id.btn_left);
		back.setOnClickListener(userClick);
		dialog = new ProgressDialog(this);
		del = (TextView) findViewById(R.id.btn_right);
		del.setOnClickListener(userClick);
		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer,
				null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		allFriends.addFooterView(footbarView);
		pullListView.setOnRefreshListener(this);

		cbClick = new CBClickCallback() {

			@Override
			public void onClick(boolean isChecked, int pos) {
				Log.e("CBClickCallback:" + isChecked + ",UID:" + pos);
				// pos indexes the shared list directly, so the check state lives on the User
				// objects that the selection loop reads.
				User u = list.get(pos);
				u.isChecked = isChecked;
				list.set(pos, u);
			}
		};
		map = new HashMap<String, String>();
		map.put("startindex", String.valueOf(startindex));
		map.put("uid", UserData.getInstance().uid);
		map.put("groupid", "3");
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent it = new Intent(this, UserAct.class);
		try {
			// The offset of one maps list-view positions to list indices, so position 1 opens
			// list.get(0); an out-of-range position is caught and logged.
			User obj = this.list.get(position - 1);
			String uid = obj.getUid();
			it.putExtra("uid", uid);
			this.startActivity(it);
		} catch (Exception e) {
			Log.e("error" + e);
		}

	}

	@Override
	protected void onStop() {
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onStop();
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

	@Override
	public void onClick(View v) {
		// The next page starts after the rows already shown: with 20 rows loaded, startindex
		// becomes 20. With an empty list, the previous startindex is kept.
		if (list != null && !list.isEmpty()) {
			int size = list.size();
			startindex = size;
		}
		// With type 3, an empty page leaves the list and shows no toast, and a non-empty page is
		// appended.
		getDataType = 3;
		map.clear();
		map.put("startindex", String.valueOf(startindex));
		map.put("uid", UserData.getInstance().uid);
		map.put("groupid", "3");
		// Only the footer load also sends the location.
		map.put("lng", String.valueOf(MyLocation.getInstance(this).lng));
		map.put("lat", String.valueOf(MyLocation.getInstance(this).lat));
		more.setVisibility(View.VISIBLE);
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Leaves selection mode first, so that check boxes are not shown over rows that are about
		// to be replaced.
		if (friends != null && friends.isShowCB()) {
			friends.setShowCB(false);
			del.setText("解除");
			friends.notifyDataSetChanged();
		}
		startindex = 0;
		// A value of 2 also replaces the rows, but unlike GET_FRIENDS an empty result leaves the
		// old rows in place.
		getDataType = 2;
		map = new HashMap<String, String>();
		map.put("startindex", String.valueOf(startindex));
		map.put("uid", UserData.getInstance().uid);
		map.put("groupid", "3");
		task = new GetDataTask();
		task.execute();

	}

	public interface CBClickCallback {
		void onClick(boolean isChecked, int pos);
	}

	class PutDataTask extends AsyncTask<List<String>, Void, String> {

		@Override
		protected String doInBackground(List<String>... param) {
			// param[0] is the uid list built by the right-button handler, and it is sent with the
			// same group "3".
			String res = WeiboContext.getInstance().delBlackList(
					UserData.getInstance().token, "3", param[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				// A null result skips the reload and a non-JSON result lands in the catch; the
				// dialog and selection mode are still reset below.
				if (result != null && new JSONObject(result).getInt("ret") == 0) {
					// After a successful removal, the list reloads from index 0 as GET_FRIENDS, so
					// an emptied blacklist is cleared and the empty-list toast appears.
					startindex = 0;
					getDataType = GET_FRIENDS;
					map = new HashMap<String, String>();
					map.put("startindex", String.valueOf(startindex));
					map.put("uid", UserData.getInstance().uid);
					map.put("groupid", "3");
					task = new GetDataTask();
					task.execute();
				}
			} catch (JSONException e) {
				Log.e(e.getMessage());
			}
			if (dialog != null) {
				dialog.hide();
			}
			Log.e("result:" + result);
			// friends is not null here because PutDataTask is only started from the branch that
			// has already checked the adapter.
			friends.setShowCB(false);
			del.setText("解除");
			friends.notifyDataSetChanged();
		}

	}

	class GetDataTask extends
			AsyncTask<Void, Void, List<User>> {

		@Override
		protected List<User> doInBackground(
				Void... param) {
			// Returns null, which shows the retry toast, only when map or the response is null;
			// parse failures return the rows built so far.
			if (map != null) {
				String startindex = map.get("startindex");
				String uid = map.get("uid");
				String keyword = map.get("key");
				String lng = map.get("lng");
				String lat = map.get("lat");
				String groupid = map.get("groupid");
				String res = WeiboContext.getInstance().getUserFriendlist(
						UserData.getInstance().token, startindex, uid, keyword,
						lng, lat, groupid);
				if (res != null) {
					List<User> list = new ArrayList<User>();
					JSONObject resobj;
					try {
						resobj = new JSONObject(res);
						JSONArray array = resobj.getJSONObject("data")
								.getJSONArray("info");
						if (array != null && array.length() > 0) {
							int lenth = array.length();
							JSONObject obj = null;
							for (int i = 0; i < lenth; i++) {
								obj = array.optJSONObject(i);
								User u = new User();
								u.setUid(obj.getString("uid"));
								u.setHeadIcon(obj.getString("head"));
								u.setBirthyear(obj.getInt("birthyear"));
								u.setLoc(obj.getString("location"));
								u.setNick(obj.getString("nick"));
								u.setSex(Integer.parseInt(obj.getString("sex")));
								list.add(u);
							}
							return list;
						}
						return list;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return list;
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(
				List<User> rs) {
			// Hides both the first-load spinner and the footer spinner, whatever the outcome.
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			if (rs == null) {
				Toast.makeText(BlackListAct.this, R.string.retry_info, 1000)
						.show();
			} else {
				if (rs.isEmpty()) {
					// An empty page clears the list and shows the empty-list toast only for a
					// GET_FRIENDS load.
					if (getDataType == GET_FRIENDS) {
						list.clear();
						if (friends != null) {
							friends.notifyDataSetChanged();
						}
						Toast.makeText(BlackListAct.this, "您的黑名单暂无信息",
								1000).show();

					}
				} else if (rs != null && !rs.isEmpty()) {
					if (getDataType == GET_FRIENDS
							|| getDataType == GET_FRIENDS_MORE) {
						list.clear();
					}

					list.addAll(rs);
					// The adapter is created on the first non-empty result; later loads only
					// notify it, because it shares the list.
					if (friends == null) {
						friends = new BlackListAdapter(BlackListAct.this, list,
								allFriends);
						friends.setCbcallback(cbClick);
						allFriends.setAdapter(friends);
					} else {
						friends.notifyDataSetChanged();
					}
				}
			}
			// Always ends the pull animation, including on failure.
			pullListView.onRefreshComplete();
		}
	}
}

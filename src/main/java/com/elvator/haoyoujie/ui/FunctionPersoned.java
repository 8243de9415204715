/*
 * Shows a paged, pull-to-refresh list of the users returned for the eid passed in the launching
 * Intent. onCreate wires the views and fetches page 1. Pulling down resets pid to 1 and pulling up
 * increments it, and each pull starts a GetFunPersoned task with eid and pid. The task parses
 * data.info off the main thread, and its onPostExecute either replaces list and the adapter or
 * appends to them, depending on pid at that moment. Tapping a row opens UserAct for that user
 * unless it is the signed-in user.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.UserListAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FunctionPersoned extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * pro_functionpersoned is the loading indicator; onPostExecute hides it after every fetch.
	 */
	private View view_top, pro_functionpersoned;
	private TextView txt_center;
	private Button img_left, img_right;
	/**
	 * 显示加载库
	 */
	private PullToRefreshListView pull_lv_functionp;
	private ListView lv_functionp;
	/**
	 * Rows currently shown. The adapter is built over this list, and onItemClick indexes into it.
	 */
	private ArrayList<JSONObject> list;
	private UserListAdapter userAd;

	/**
	 * Page number sent with each request. It starts at 1, pull-down resets it to 1, and pull-up
	 * increments it. onPostExecute reads it to choose between replacing and appending, so it must
	 * already hold the requested page when the task finishes.
	 */
	int pid = 1;
	public static final int FUNCTION_USER_INFOS = 1;
	String eid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.functionpersoned);
		view_top = findViewById(R.id.functiondetail_top);
		pro_functionpersoned = findViewById(R.id.progress_functionpersoned);
		txt_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		img_left = (Button) view_top.findViewById(R.id.btn_top_left);
		img_right = (Button) view_top.findViewById(R.id.btn_top_right);
		img_right.setVisibility(View.GONE);
		txt_center.setText("已报名人员");
		pull_lv_functionp = (PullToRefreshListView) findViewById(R.id.listView_funpresoned);
		lv_functionp = pull_lv_functionp.getRefreshableView();
		lv_functionp.setOnItemClickListener(this);
		img_left.setOnClickListener(this);
		addListener();
		// 获取到传来的活动id
		eid = getIntent().getStringExtra("eid");
		// Must exist before the first task finishes, because the page-1 path clears it before
		// swapping in the result.
		list = new ArrayList<JSONObject>();
		new GetFunPersoned().execute(eid,String.valueOf(pid));

	}

	protected void addListener() {
		/**
		 * 设置下拉刷新和加载更多监听做的事情,没有网络就不像服务器发请求，提示用户联网
		 */
		pull_lv_functionp
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetUtil.checkNet(FunctionPersoned.this)) {
							pid = 1;
							new GetFunPersoned().execute(eid,String.valueOf(pid));

						} else { // 提示没有网络，刷新结束
							NetUtil.net_show(FunctionPersoned.this);
							pull_lv_functionp.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetUtil.checkNet(FunctionPersoned.this)) {
							// Advanced before the request so the task fetches the next page; with
							// no network the counter is left unchanged.
							pid++;
							new GetFunPersoned().execute(eid,String.valueOf(pid));

						} else { // 提示没有网络，刷新结束
							NetUtil.net_show(FunctionPersoned.this);
							pull_lv_functionp.onRefreshComplete();
						}
					}

				});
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
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(FunctionPersoned.this, UserAct.class);

		try {
			// 取出点击的用户的uid（列表头占一个位置）
			String userUid = list.get(position - 1).getString("uid");
			i.putExtra("uid", userUid);

			// 判断是否是本人
			String admin_nick = UserData.getInstance().uid;
			// A match with the signed-in user's uid only shows a toast instead of opening that
			// user's own profile.
			if (admin_nick.equals(userUid)) {
				Toast.makeText(FunctionPersoned.this, "这就是你自己啊", 3000).show();
			} else {
				startActivity(i);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class GetFunPersoned extends
			AsyncTask<String, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			// Runs on the worker thread with params[0] as eid, params[1] as the page number in
			// text form, and the current session token.
			String res = WeiboContext.getInstance().GetEventUser(params[0],
					params[1],UserData.getInstance().token);
			ArrayList<JSONObject> list = new ArrayList<JSONObject>();

			// Any exception while parsing, such as a non-JSON response or a missing data or info
			// key, is caught and yields an empty list rather than null, so onPostExecute treats it
			// as no users.
			try {
				JSONObject obj = new JSONObject(res);
				JSONArray array = obj.getJSONObject("data")
						.getJSONArray("info");
				if (array == null || array.length() <= 0) {
					return list;
				} else {
					int lenth = array.length();
					for (int i = 0; i < lenth; i++) {
						// optJSONObject gives null for an entry that is not an object, so that
						// slot is added as null.
						list.add(array.optJSONObject(i));
					}
					return list;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			pro_functionpersoned.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(FunctionPersoned.this, "网络环境不好,请稍候再试", 1000)
						.show();
			} else {

				// 提示没有符合条件的用户
				if (result.size() == 0) {
					// An empty page still falls through to the replace/append logic below; for
					// page 1 this empties the shown list.
					Toast.makeText(FunctionPersoned.this, "没有符合条件的用户", 3000)
							.show();
				}
				
				// Ends the pull animation whether or not the page had rows.
				pull_lv_functionp.onRefreshComplete();

				// Page 1, or any result arriving before an adapter exists, rebuilds the adapter
				// around the new list; later pages reuse the existing adapter.
				if (pid == 1 || userAd == null) {
					// The old list is cleared before the field is pointed at result, so any
					// previous adapter is left holding an empty list.
					list.clear();
					list = result;
					userAd = new UserListAdapter(
							FunctionPersoned.this, list, lv_functionp, true);
					lv_functionp.setAdapter(userAd);

				} else {
					// Appending changes the same list the adapter already holds, so
					// notifyDataSetChanged is enough to show page pid's rows below the earlier
					// ones.
					list.addAll(result);
					userAd.notifyDataSetChanged();
				}
			}
		}

	}
}

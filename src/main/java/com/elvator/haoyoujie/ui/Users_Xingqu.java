/*
 * Lists users who share an interest tag, which arrives as the "tag" extra, one server page at a
 * time. GetTagUserTask fetches a page number and either rebuilds the adapter (page 1) or appends
 * to it. Pulling down resets page to 1, and tapping the footer asks for page + 1. The footer stays
 * attached only while the adapter holds fewer rows than the server's totalnum; a tapped row opens
 * that user's profile.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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
import com.elvator.haoyoujie.R;
import com.elvator.haoyoujie.adapter.User_XingQUAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Users_Xingqu extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button img_left;
	private Button img_right;
	private ListView list_user_xingqu;
	private TextView text_center;
	private View pro_user_xingqu;
	private PullToRefreshListView pull_list_user_xingqu;
	private ArrayList<JSONObject> list_user;
	private View view_top;
	public String keyword;
	private User_XingQUAdapter ad;
	/**
	 * Page the screen believes it has loaded; a failed later page rolls it back so the footer
	 * retries the same number.
	 */
	public int page=1;
	/**
	 * Total number of matching users reported by the server; compared with the adapter count to
	 * decide whether the footer stays.
	 */
	int totalnum;
	View footbarView;
	View more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_xingqu);
		view_top = findViewById(R.id.user_xingqu_top);
		img_left = (Button) view_top.findViewById(R.id.btn_top_left);
		img_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		pro_user_xingqu = findViewById(R.id.progress_user_xingqu);
		pull_list_user_xingqu = (PullToRefreshListView)findViewById(R.id.list_uuser_xingqu);
		list_user_xingqu = pull_list_user_xingqu.getRefreshableView();
		
		text_center.setText("同道中人");
		img_right.setVisibility(View.GONE);
		// The starting intent must carry extras with "tag"; getExtras() returning null would throw
		// here.
		keyword = getIntent().getExtras().getString("tag");
		list_user = new ArrayList<JSONObject>();
		
		// Inflated once and only attached to the list after a page loads with more results still
		// to come.
		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		addListener();
		new GetTagUserTask(page).execute(keyword);
	}

	public void addListener() {
		img_left.setOnClickListener(this);
		list_user_xingqu.setOnItemClickListener(this);
		pull_list_user_xingqu.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {}
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Without a network connection the refresh is ended at once, so the pull indicator
				// does not stay spinning.
				if(NetUtil.checkNet(Users_Xingqu.this)){
					page = 1;
					new GetTagUserTask(page).execute(keyword);
				}
				else {
					NetUtil.net_show(Users_Xingqu.this);
					pull_list_user_xingqu.onRefreshComplete();
				}
			}
		});
		
		footbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setVisibility(View.VISIBLE);
				// page is advanced before the request; onPostExecute steps it back if this page
				// fails.
				page++;
				new GetTagUserTask(page).execute(keyword);
			}
		});
	}

	/**
	 * Each task keeps the page number it was created with, so a late result is still placed by its
	 * own page.
	 */
	class GetTagUserTask extends AsyncTask<String, Void, String> {
		int c_page;
		public GetTagUserTask(int c_page) {
			this.c_page=c_page;
		}
		protected String doInBackground(String... params) {
			String res = WeiboContext
					.getInstance()
					.Get_Interest_User(UserData.getInstance().token,String.valueOf(c_page), keyword);
			return res;
		}

		protected void onPostExecute(String result) {
			pro_user_xingqu.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			if (TextUtils.isEmpty(result)) {
				// Rolls back only when page still equals this task's page; e.g. a failed page 3
				// returns page to 2, but a pull-down that has since set page to 1 is left alone.
				if (c_page > 1 && page == c_page) page--;
				pull_list_user_xingqu.onRefreshComplete();
				Toast.makeText(Users_Xingqu.this, R.string.retry_info, 1000).show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					JSONArray array = json.getJSONObject("data")
							.getJSONArray("info");
					// A missing totalnum counts as 0.
					totalnum = json.getJSONObject("data").optInt("totalnum",0);
					if (array != null && array.length() > 0) {
						int lenth = array.length();
						JSONObject obj = null;
						ArrayList<JSONObject> list_result = new ArrayList<JSONObject>();
						for (int i = 0; i < lenth; i++) {
							obj = array.optJSONObject(i);
							list_result.add(obj);
						}
						pull_list_user_xingqu.onRefreshComplete();
						// This branch checks the task's own c_page: page 1 replaces
						// the adapter, later pages append to it.
						if (c_page==1) {
							list_user = list_result;
							ad = new User_XingQUAdapter(Users_Xingqu.this,
									list_user,keyword,list_user_xingqu);
							list_user_xingqu.setAdapter(ad);
							if(totalnum==ad.getCount()){
								list_user_xingqu.removeFooterView(footbarView);
								
							}else {
								// Removing first keeps the footer from being added twice when it
								// is already attached.
								list_user_xingqu.removeFooterView(footbarView);
								list_user_xingqu.addFooterView(footbarView);
								
							}
						}else {
							ad.addMoreData(list_result);
							if(totalnum==ad.getCount()){
								list_user_xingqu.removeFooterView(footbarView);
								
							}else {
								list_user_xingqu.removeFooterView(footbarView);
								list_user_xingqu.addFooterView(footbarView);
								
							}
						}
					}else {
						pull_list_user_xingqu.onRefreshComplete();
						Toast.makeText(Users_Xingqu.this, R.string.user_xingqu_no_user, 3000).show();
					}
				} catch (Exception e) {
					// A malformed response on a later page also rolls page back, using the same
					// rule as an empty result.
					if (c_page > 1 && page == c_page) page--;
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			Intent it = new Intent(this, UserAct.class);
			try {
				// The row position is shifted down by one before indexing list_user, so the first
				// user row maps to index 0.
				it.putExtra("uid", list_user.get(position-1).getString("uid"));
				startActivity(it);
			} catch (JSONException e) {
				e.printStackTrace();
			}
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

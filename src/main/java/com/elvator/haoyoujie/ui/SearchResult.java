/*
 * Shows paged user search results in a pull-to-refresh list. The search criteria come from the
 * launching intent's extras and are resent with a page number on each GetUserByConTask. Pull-down
 * reloads page 1, and tapping the footer view loads the next page. onPostExecute replaces the list
 * and adapter for page 1 and appends for later pages. The footer stays attached only while the
 * adapter's count differs from the server's totalnum. Tapping a row opens UserAct for that user's
 * uid.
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
import com.elvator.haoyoujie.adapter.FriendListAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResult extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private View pro;
	private ListView list_search;
	private ArrayList<JSONObject> list_user;
	/**
	 * Total match count from the last reply; defaults to 0 when the reply lacks it.
	 */
	int totalnum;
	private FriendListAdapter ma;
	private Button img_left, img_right;
	private View view_top;
	private TextView text_center;
	private PullToRefreshListView pull_list_search;
	/**
	 * The next page to request. Each task copies it at construction.
	 */
	private int page = 1;
	public Intent i;
	View footbarView,more;
	public static final String req="/api/search/user";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchresult);
		pro = findViewById(R.id.ss_load_progress);
		view_top = findViewById(R.id.searchresult_user_top);
		img_left = (Button) view_top.findViewById(R.id.btn_top_left);
		img_right = (Button) view_top.findViewById(R.id.btn_top_right);
		img_right.setVisibility(View.GONE);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		text_center.setText("搜索结果");

		pull_list_search = (PullToRefreshListView) findViewById(R.id.listView_searchresult);
		list_search = pull_list_search.getRefreshableView();
		list_user = new ArrayList<JSONObject>();
		// Inflated once and then detached or re-attached after each result.
		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer, null); 
		more=footbarView.findViewById(R.id.refPb);
		addListener();
		i = getIntent();
		new GetUserByConTask(page).execute(i.getExtras());
	}

	public void addListener() {
		img_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		list_search.setOnItemClickListener(this);
		pull_list_search
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetUtil.checkNet(SearchResult.this)) {
							// Resets paging so a later footer tap asks for page 2.
							page = 1;
							new GetUserByConTask(page).execute(i.getExtras());
						} else {
							NetUtil.net_show(SearchResult.this);
							// Without a network no task runs, so the refresh indicator must be
							// stopped here.
							pull_list_search.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					}

				});
		
		footbarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				more.setVisibility(View.VISIBLE);
				// Increments before the request, so the task asks for the page after the last one
				// loaded.
				page++;
				new GetUserByConTask(page).execute(i.getExtras());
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent it = new Intent(this, UserAct.class);
		try {
			// The position is shifted down by one before indexing list_user, so row 1 maps to the
			// first user.
			it.putExtra("uid", list_user.get(position - 1).getString("uid"));
			startActivity(it);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	class GetUserByConTask extends AsyncTask<Bundle, Void, String> {
		/**
		 * Kept per task so onPostExecute knows whether this result is page 1, even if the
		 * activity's page changes meanwhile.
		 */
		int page;

		public GetUserByConTask(int page) {
			super();
			this.page = page;
		}

		@Override
		protected String doInBackground(Bundle... params) {
			String keyword, sex, sbirthyear, ebirthyear, ishead, province, city, uid, day;
			keyword = params[0].getString("keyword");
			sex = params[0].getString("sex");
			sbirthyear = params[0].getString("sbirthyear");
			ebirthyear = params[0].getString("ebirthyear");
			ishead = params[0].getString("ishead");
			province = params[0].getString("province");
			city = params[0].getString("city");
			uid = params[0].getString("uid");
			day=params[0].getString("day");
			// The nulls and the fixed "lastvisit" value fill positions the search does not set;
			// req supplies the request path.
			String res = WeiboContext.getInstance().getUsersByCon(
					UserData.getInstance().token, keyword, sex, sbirthyear,
					ebirthyear, ishead, null, String.valueOf(page), province,
					city, null, null,uid,"lastvisit",SearchResult.req,null,day);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			// Both progress views and the pull indicator are cleared first, so they stop even when
			// the reply is empty or fails to parse.
			pro.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			pull_list_search.onRefreshComplete();
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(SearchResult.this, R.string.retry_info, 1000)
						.show();
			} else {
				try {

					JSONObject json = new JSONObject(result);
					JSONArray array = json.getJSONObject("data").getJSONArray(
							"info");
					totalnum = json.getJSONObject("data").optInt("totalnum", 0);
					// An empty page keeps the rows already shown and only shows a toast.
					if (array == null || array.length() <= 0) {
						pull_list_search.onRefreshComplete();
						Toast.makeText(SearchResult.this,
								R.string.user_xingqu_no_user, 3000).show();
					} else {
						int lenth = array.length();
						ArrayList<JSONObject> list_result = new ArrayList<JSONObject>();
						for (int i = 0; i < lenth; i++) {
							list_result.add(array.optJSONObject(i));
						}
						pull_list_search.onRefreshComplete();
						if (page == 1) {
							list_user = list_result;
							ma = new FriendListAdapter(SearchResult.this, list_user, list_search);
							list_search.setAdapter(ma);
							// The footer is always removed first, so it is never added twice.
							// Example: with totalnum 25 and 20 rows loaded, the footer is
							// re-added; once 25 rows are loaded, it stays removed.
							if (totalnum == ma.getCount())
							{
								list_search.removeFooterView(footbarView); 
							}
							else
							{
								list_search.removeFooterView(footbarView); 
								list_search.addFooterView(footbarView); 
							}

						} else {
							// Appends to the existing adapter instead of rebuilding it.
							ma.addMoreData(list_result);

							if (totalnum == ma.getCount())
							{
								list_search.removeFooterView(footbarView);
							}
							else
							{
								list_search.removeFooterView(footbarView);
								list_search.addFooterView(footbarView);
							}

						}
					}
				} catch (Exception e) {
					// Parse failures are only logged, and the list keeps its current rows.
					e.printStackTrace();
				}
			}
		}

	}

}

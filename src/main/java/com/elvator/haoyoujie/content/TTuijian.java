/*
 * Shows nearby users as either a list or a grid, both backed by one shared list of JSON objects,
 * and loads them page by page. GetDataTask fetches 24 users from the given start index with the
 * current sex filter. It parses data.info and totalnum, and passes any server timestamp on to
 * TimeCache. On the UI thread it replaces everything for start "0" or appends otherwise. Pull-down
 * refresh, the list footer, grid pull-up and filter changes all start a new task and adjust
 * startIndex first. updateUI swaps the two views, either instantly or through a two-half 3D
 * rotation of the container.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.Friend_GridAdapter;
import com.elvator.haoyoujie.adapter.Friend_ListAdapter;
import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.Rotae3D;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示周边好友分组标签头的界面
 */
public class TTuijian extends TabContent implements AdapterView.OnItemClickListener, TabSx {
	/**
	 * Offset of the page being requested. It moves up 24 per extra page and goes back to 0 on
	 * refresh or a filter change.
	 */
	private int startIndex = 0;// 起始索引
	/**
	 * footbarView is the list's "load more" footer, and more is the progress indicator inside it.
	 */
	View footbarView, more;// 加载更多
	private PullToRefreshListView pull_all_around;// 周边好友List下拉对象
	private ListView all_around;
	/**
	 * Feeds both adapters. A page-0 result replaces it and later pages are appended to it.
	 */
	private ArrayList<JSONObject> list_friend;
	/**
	 * Created in initialComponent but not started there; handle runs it once for the first load.
	 */
	private GetDataTask task;
	private Context mContext;
	private ViewGroup mContiner;
	private PullToRefreshGridView pull_all_around_grid;// 周边好友Grid下拉对象
	private GridView all_around_grid;
	private Friend_GridAdapter fri_grid_ad;
	private Friend_ListAdapter fri_list_ad;
	private int everyWidth;
	private View pro_around;
	/**
	 * Sent with every request. setSexFlag reloads only when the new value differs from this one.
	 */
	private String sex_flag = "0";// 性别筛选，默认为"0"
	/**
	 * Total reported by the last response. Once the list adapter's count reaches it, the footer is
	 * removed.
	 */
	int totalnum; // 总条数
	/**
	 * ff_isGrid：true为grid显示,false为List显示
	 */
	private boolean ff_isGrid;

	public TTuijian(Context context) {
		super(context, R.layout.t_around);
	}

	public TTuijian(Context context, boolean isGrid, int currentIndex) {
		super(context, R.layout.t_around);
		this.ff_isGrid = isGrid;
		updateUI(ff_isGrid, currentIndex);
	}

	public void setSexFlag(String sex_flag) {
		// An unchanged filter does nothing, so no reload happens.
		if (!this.sex_flag.equals(sex_flag)) {
			this.sex_flag = sex_flag;
			// The pull-to-refresh library's setRefreshing(false) shows the refreshing state
			// without scrolling to the header. The grid's version scrolls.
			pull_all_around.setRefreshing(false);
			pull_all_around_grid.setRefreshing();
			// Resetting to page 0 makes onPostExecute replace the data instead of appending to it.
			startIndex = 0;
			new GetDataTask().execute(String.valueOf(startIndex));
		}
	}

	/**
	 * 组件初始化，绑定相关事件 <br>
	 * 如：按钮监听器等
	 */
	protected void initialComponent(Context context) {
		mContext = context;
		list_friend = new ArrayList<JSONObject>();

		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Splits the screen width into four columns with three 5dp gaps. For example, on a 720 px
		// screen where dip2px gives 10, (720 - 30) / 4 = 172 px.
		everyWidth = (width - ToolUtils.dip2px(mContext, 5) * 3) / 4;

		pro_around = findViewById(R.id.load_progress);// 加载进度条
		pull_all_around = (PullToRefreshListView) findViewById(R.id.listView_around);
		all_around = pull_all_around.getRefreshableView();
		pull_all_around_grid = (PullToRefreshGridView) findViewById(R.id.gridView_around);
		all_around_grid = pull_all_around_grid.getRefreshableView();

		View v = LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null);
		// Only the list gets an empty placeholder view.
		pull_all_around.setEmptyView(v);

		// 底部加载更多
		footbarView = LayoutInflater.from(context).inflate(
				R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);

		addListener();
		mContiner = (ViewGroup) findViewById(R.id.mcontenters);
		// Keeps the container's drawing cache through animations, since updateUI rotates the whole
		// container.
		mContiner.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
		task = new GetDataTask();
	}

	/**
	 * 根据isGrid index_tab 判断显示List还是GridView <br>
	 * 
	 * @param isGrid
	 *            true为grid显示,false为List显示
	 * @param index_tab
	 *            分组标签的索引
	 */
	public void updateUI(boolean isGrid, int index_tab) {
		// Tab index 1 swaps views with the rotation: -1 leads to the grid and 0 to the list, as
		// SwapViews decides. Other indices just toggle visibility without animating.
		if (index_tab == 1) {
			if (isGrid)
				applyRotation(-1, 0, 90);
			else
				applyRotation(0, 0, 90);
		} else {
			if (isGrid) {
				pull_all_around.setVisibility(View.GONE);
				pull_all_around_grid.setVisibility(View.VISIBLE);
			} else {
				pull_all_around_grid.setVisibility(View.GONE);
				pull_all_around.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 添加监听(点击/下拉刷新)
	 * */
	protected void addListener() {
		// The list's pull-up does nothing, so list paging relies only on the footer click.
		pull_all_around
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						if (NetUtil.checkNet(mContext)) {
							startIndex = 0;// 每次startIndex初始化为0
							new GetDataTask().execute(String
									.valueOf(startIndex));
						} else {
							NetUtil.net_show(mContext);
							pull_all_around.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					}
				});
		pull_all_around_grid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					@Override
					public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
						if (NetUtil.checkNet(mContext)) {
							startIndex = 0;// 每次startIndex初始化为0
							new GetDataTask().execute(String
									.valueOf(startIndex));
						} else {
							NetUtil.net_show(mContext);
							pull_all_around_grid.onRefreshComplete();
						}
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
						if (NetUtil.checkNet(mContext)) {
							// The grid's pull-up asks for the next page of 24, for example 0, then
							// 24, then 48.
							startIndex += 24;
							new GetDataTask().execute(String
									.valueOf(startIndex));
						} else {
							NetUtil.net_show(mContext);
							pull_all_around_grid.onRefreshComplete();
						}
					}
				});
		footbarView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The indicator shown here is hidden again in the append branch of onPostExecute.
				more.setVisibility(View.VISIBLE);
				startIndex += 24;
				new GetDataTask().execute(String.valueOf(startIndex));
			}
		});
		all_around_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent i = new Intent(mContext, UserAct.class);
				try {
					// Grid positions index list_friend directly. If the uid lookup fails, the
					// activity still starts without the extra.
					i.putExtra("uid", list_friend.get(position).getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mContext.startActivity(i);
			}
		});
		all_around.setOnItemClickListener(this);
	}

	/**
	 * 
	 * GetDataTask异步获取数据<br>
	 * 返回List<JSONObject> list_json
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, ArrayList<JSONObject>> {
		/**
		 * Remembers the requested start index so onPostExecute can tell a first page from an
		 * appended one.
		 */
		String s_index;

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			ArrayList<JSONObject> list_json = new ArrayList<JSONObject>();
			JSONObject json;
			s_index = params[0];
			try {
				// Requests a page at this start with a count of 24 and the current sex filter. The
				// response is read as {data:{info:[...], totalnum, timestamp?}}.
				String res = WeiboContext.getInstance().GetUsersInfo(params[0],
						String.valueOf(24), sex_flag);
				JSONObject json_res = new JSONObject(res);
				JSONObject json_data = json_res.getJSONObject("data");
				JSONArray j_arr = json_data.getJSONArray("info");
				// Defaults to 0 when absent. It is written on the background thread and read later
				// in onPostExecute.
				totalnum = json_data.optInt("totalnum", 0);
				if (json_data.has("timestamp")) {
					long time = json_data.getLong("timestamp");
					TimeCache.getInstance().setServerTimestamp(time);
				}
				for (int i = 0, len = j_arr.length(); i < len; i++) {
					json = j_arr.getJSONObject(i);
					list_json.add(json);
				}
				return list_json;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// On any parse or network error null is returned, so the first-page branch keeps the
			// current data and shows the retry toast.
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			// Call onRefreshComplete when the list has been refreshed.
			pull_all_around.onRefreshComplete();
			pull_all_around_grid.onRefreshComplete();
			// A start of "0" comes from refresh or a filter change, so the result replaces the
			// whole data set.
			if (s_index.equals("0")) {// 下拉刷新
				pro_around.setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(mContext, R.string.retry_info, 2000).show();
				} else {
					// Empties the old list object before the field is pointed at the new result,
					// which fresh adapters then wrap.
					list_friend.clear();
					list_friend = result;

					fri_list_ad = new Friend_ListAdapter(mContext,
							list_friend, all_around);
					all_around.setAdapter(fri_list_ad);
					// Removing before adding keeps repeated refreshes from stacking several
					// footers.
					all_around.removeFooterView(footbarView);
					all_around.addFooterView(footbarView);
					// For example, with totalnum 30 the first page of 24 keeps the footer. After 6
					// more are appended the count reaches 30 and the footer goes away.
					if (totalnum == fri_list_ad.getCount()) {
						all_around.removeFooterView(footbarView);
						footbarView.setVisibility(View.GONE);
					} else {
						footbarView.setVisibility(View.VISIBLE);
					}

					fri_grid_ad = new Friend_GridAdapter(mContext, list_friend,
							everyWidth, all_around_grid);
					all_around_grid.setAdapter(fri_grid_ad);
				}
			} else {
				more.setVisibility(View.GONE);
				// An empty or failed extra page only ends the refresh state and leaves the current
				// data unchanged.
				if (result == null || result.size() == 0) {
					pull_all_around.onRefreshComplete();
				} else {
					// Both adapters are notified because both were built on this shared list.
					list_friend.addAll(result);
					fri_list_ad.notifyDataSetChanged();
					fri_grid_ad.notifyDataSetChanged();
					if (totalnum == fri_list_ad.getCount()) {
						all_around.removeFooterView(footbarView);
						footbarView.setVisibility(View.GONE);
					} else {
						footbarView.setVisibility(View.VISIBLE);
					}
				}
			}
		}
	}

	/**
	 * Runs the first half of the flip, from start to end degrees (90 in every call), over 400 ms
	 * with acceleration. position is passed on to decide which view comes in: -1 means the grid,
	 * otherwise the list.
	 */
	private void applyRotation(int position, float start, float end) {
		Rotae3D rotation = new Rotae3D(start, end, 0.0f, 0.0f, 310.0f, true);
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));
		// startAnimation
		mContiner.startAnimation(rotation);
	}

	/**
	 * This class listens for the end of the first half of the animation. It
	 * then posts a new action that effectively swaps the views when the
	 * container is rotated 90 degrees and thus invisible.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// The swap is posted to run after the first half ends, while the container is edge-on
			// and nothing visible changes.
			mContiner.post(new SwapViews(mPosition));
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class is responsible for swapping the views and start the second
	 * half of the animation.
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			Rotae3D rotation;
			// Both branches run the same second half, 90 back to 0 with deceleration. They differ
			// only in which view becomes visible and takes focus.
			if (mPosition > -1) {
				pull_all_around_grid.setVisibility(View.GONE);
				pull_all_around.setVisibility(View.VISIBLE);
				pull_all_around.requestFocus();
				rotation = new Rotae3D(90, 0, 0.0f, 0.0f, 310.0f, false);
			} else {
				pull_all_around.setVisibility(View.GONE);
				pull_all_around_grid.setVisibility(View.VISIBLE);
				pull_all_around_grid.requestFocus();
				rotation = new Rotae3D(90, 0, 0.0f, 0.0f, 310.0f, false);
			}
			rotation.setDuration(400);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContiner.startAnimation(rotation);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(mContext, UserAct.class);
		try {
			// List positions sit one row ahead of the data, unlike the grid, so position - 1 picks
			// the friend.
			i.putExtra("uid", list_friend.get(position - 1).getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(i);
	}

	@Override
	public void handle(String sex) {
		// On the first call the preallocated task is still pending. It is run directly with the
		// new flag, because setSexFlag would skip the load when the value equals the default "0".
		if (task != null && AsyncTask.Status.PENDING == task.getStatus()) {
			sex_flag = sex;
			task.execute(String.valueOf(startIndex));
		} else {
			// After the first load, only an actual change of filter triggers a reload from page 0.
			setSexFlag(sex);
		}
	}

}

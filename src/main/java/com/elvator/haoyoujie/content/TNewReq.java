/*
 * Shows a paged list of recently registered users, either as a pull-to-refresh list or as a
 * four-column grid, and both views share one list of JSONObject entries. GetDataTask waits a given
 * delay, loads page 1 through GetJsonList and rebuilds both adapters. GetMoreDataTask loads the
 * next page and appends it to that shared list. GetJsonList falls back to a cached response and
 * sets totalnum, which decides whether the list's load-more footer stays. The sex filter arrives
 * through handle, and switching views can play a two-stage 3D flip of the container.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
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
import com.elvator.haoyoujie.api.Parameter;
import com.elvator.haoyoujie.api.WeiboRequest;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.CacheUtils;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.Rotae3D;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own ListView item listener and as the TabSx receiver of the sex filter.
 */
public class TNewReq extends TabContent implements AdapterView.OnItemClickListener, TabSx {

	private Context mContext;
	private PullToRefreshListView pull_all_around;
	private PullToRefreshGridView pull_all_around_grid;
	private GridView all_around_grid;
	private ListView all_around;// 附近的人的视图
	private View pro_around;// 数据加载的进度条
	private Friend_ListAdapter fri_list_ad;// 以列表方式显示附近好友的适配器
	private Friend_GridAdapter fri_grid_ad;// 以grid方式显示附近好友的适配器
	private ArrayList<JSONObject> list_friend;// 存放好友的列表
	private int everyWidth;// 每一个格子的宽度
	private ViewGroup mContiner;
	private boolean ff_isGrid;
	private String sex_flag = "0";// 查询男女标志
	private String head_flag = null;// 查询是否有头像标志
	private String meili_flag = null;// 美丽优先
	private String pro_flag = null;// 查询省标志
	private String city_flag = null;// 查询市标志
	private String distance_flag = null;// 查询距离标志
	GetDataTask task;
	/**
	 * page is the last page requested: GetDataTask resets it to 1 and GetMoreDataTask advances it.
	 * totalnum is the total from the latest response.
	 */
	int page, totalnum;

	/**
	 * GetJsonList compares the request url with this value to decide whether day=7 is sent.
	 */
	private String requset_url = "/api/search/Newreg";// 协议的url

	/**
	 * Load-more footer, added only to the ListView; more is the progress view inside it and is
	 * shown while a click-triggered page loads.
	 */
	View footbarView;
	View more;
	public TNewReq(Context context) {
		super(context, R.layout.t_around);
	}

	public TNewReq(Context context, boolean isgrid, int isnew) {
		super(context, R.layout.t_around);
		ff_isGrid = isgrid;
		updateUI(ff_isGrid, isnew);
	}

	public void setSexFlag(String sex) {
		// Reloads only when the value changes, so passing the same sex again does nothing.
		if (!sex_flag.equals(sex)) {
			sex_flag = sex;
			pull_all_around.setRefreshing(false);
			// Both views show the refreshing state; the reload starts after a 600 ms delay inside
			// the task.
			pull_all_around_grid.setRefreshing();
			// 下拉刷新
			new GetDataTask(600).execute(requset_url);
		}
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		// Splits the screen into four columns with three 5dp gaps; e.g. width 720 px at 10 px per
		// 5dp gives (720 - 30) / 4 = 172 after integer division.
		everyWidth = (width - ToolUtils.dip2px(mContext, 5) * 3) / 4;
		// 初始化控件
		pro_around = (View) findViewById(R.id.load_progress);
		pull_all_around = (PullToRefreshListView) findViewById(R.id.listView_around);
		all_around = pull_all_around.getRefreshableView();
		pull_all_around_grid = (PullToRefreshGridView) findViewById(R.id.gridView_around);
		all_around_grid = pull_all_around_grid.getRefreshableView();
		View v = LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null);
		pull_all_around.setEmptyView(v);// 为ListView设置空视图
		mContiner = (ViewGroup) findViewById(R.id.mcontenters);
		mContiner.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE); 
		footbarView = LayoutInflater.from(context).inflate(
				R.layout.new_footer, null);
		more=footbarView.findViewById(R.id.refPb);
		// The listeners use footbarView and more, so they are set only after both are inflated.
		addListener();

		// Left unexecuted so that handle can run it once with the first sex value, since an
		// AsyncTask can execute only once.
		task=new GetDataTask(600);
	}

	// 更新当前的各个组建的状态
	public void updateUI(boolean isgrid, int isnew) {
		// isnew 2 flips the container in two stages, and the position tells SwapViews which view
		// to show: -1 for the grid, 0 for the list. Any other value swaps visibility at once, with
		// no animation.
		if (isnew == 2) {
			if (isgrid)
				applyRotation(-1, 0, 90);
			else
				applyRotation(0, 0, 90);
		} else {
			if (isgrid) {
				pull_all_around.setVisibility(View.GONE);
				pull_all_around_grid.setVisibility(View.VISIBLE);
			} else {
				pull_all_around_grid.setVisibility(View.GONE);
				pull_all_around.setVisibility(View.VISIBLE);
			}
		}
	}

	protected void addListener() {
		pull_all_around
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// 下拉刷新
					public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
						// Without a network connection the refresh state is closed at once and no
						// task starts.
						boolean net_flag = NetUtil.checkNet(mContext);
						if (net_flag) {
							new GetDataTask(100).execute(requset_url);
						} else {
							NetUtil.net_show(mContext);
							pull_all_around.onRefreshComplete();
						}
					}

					// 上拉刷新
					public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					}
				});

		// Only the grid loads more pages by pulling up; the list's pull-up handler is empty, and
		// the list relies on the footer click instead.
		pull_all_around_grid
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
					// 下拉刷新
					public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
						boolean net_flag = NetUtil.checkNet(mContext);
						if (net_flag) {
							new GetDataTask(100).execute(requset_url);
						} else {
							NetUtil.net_show(mContext);
							pull_all_around_grid.onRefreshComplete();
						}

					}

					// 上拉刷新
					public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

						boolean net_flag = NetUtil.checkNet(mContext);
						if (net_flag) {
							new GetMoreDataTask()
									.execute(requset_url);
						} else {
							NetUtil.net_show(mContext);
							pull_all_around_grid.onRefreshComplete();
						}
					}
				});
		
		footbarView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// GetMoreDataTask hides this progress view again when it finishes.
				more.setVisibility(View.VISIBLE);
				new GetMoreDataTask().execute(requset_url);
			}
			
		});
		// 对GridView的响应事件
		all_around_grid
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Grid positions map straight into list_friend. A JSONException leaves the
						// extra unset, but the activity still starts.
						Intent i = new Intent(mContext, UserAct.class);
						try {
							i.putExtra("uid", list_friend.get(position).getString("uid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
						mContext.startActivity(i);
					}
				});

		// 对ListView的响应事件
		all_around.setOnItemClickListener(TNewReq.this);
	}

	/**
	 * @param distance_flag
	 *            距离
	 * @param pro_flag
	 *            省
	 * @param city_flag
	 *            市
	 */
	protected ArrayList<JSONObject> GetJsonList(int page,
			String distance_flag, String pro_flag, String city_flag,
			String sex_flag, String head_flag, String meili_flag,
			String req_url) {
		// Builds the query for the page and filters, fetches it synchronously on the task's
		// background thread, and returns the entries of data.info. Any failure, including no
		// response together with no cache, ends in an empty list.
		WeiboRequest request = new WeiboRequest();
		String url = WeiboContext.host() + req_url;// 接口url
		List<Parameter> parameters = new ArrayList<Parameter>();

		// Only the new-registration url gets day=7, and only /api/search/user gets distance, which
		// defaults to 3000000 when no distance is set.
		if (req_url.equals("/api/search/Newreg"))
			parameters.add(new Parameter("day", "7"));

		parameters.add(new Parameter("pagesize", "24"));

		parameters.add(new Parameter("token", UserData.getInstance().token));
		parameters.add(new Parameter("page", String.valueOf(page)));

		if (req_url.equals("/api/search/user")) {
			if (distance_flag == null)
				parameters.add(new Parameter("distance", "3000000"));
			else
				parameters.add(new Parameter("distance", distance_flag));
		}

		// Province and city are sent only as a pair; if either is null, neither goes out.
		if ((pro_flag != null) && (city_flag != null)) {
			parameters.add(new Parameter("province", pro_flag));
			parameters.add(new Parameter("city", city_flag));
		}
		if (sex_flag != null)
			parameters.add(new Parameter("sex", sex_flag));
		if (head_flag != null)
			parameters.add(new Parameter("ishead", head_flag));
		// order is always sent and defaults to distance.
		if (meili_flag != null)
			parameters.add(new Parameter("order", meili_flag));
		else
			parameters.add(new Parameter("order", "distance"));

		// The key is built before lng and lat are added, so a change of position keeps the same
		// cache entry for the same query.
		String cacheUrl = url + "?"
				+ WeiboRequest.normalizeRequestParameters(parameters);// 缓存URL

		parameters.add(new Parameter("lng", String.valueOf(MyLocation
				.getInstance(mContext).lng)));
		parameters.add(new Parameter("lat", String.valueOf(MyLocation
				.getInstance(mContext).lat)));

		ArrayList<JSONObject> list_friend_more = new ArrayList<JSONObject>();

		JSONObject json;
		try {
			String cacheJson = null;
			cacheJson = CacheUtils.getCacheData(cacheUrl);
			String res = request.syncRequest(url, "GET", null, parameters,
					null, null);
			// A non-empty response that differs from the cache replaces it. An empty response
			// falls back to the cached JSON, and an identical one leaves the cache untouched. If
			// both are missing, new JSONObject throws and the catch returns the empty list.
			if (!(TextUtils.isEmpty(res))
					&& !(cacheJson != null && res.equals(cacheJson))) {
				CacheUtils.modifyCache(cacheUrl, res);
			} else
				res = cacheJson;
			json = new JSONObject(res);
			JSONArray array = json.getJSONObject("data").getJSONArray("info");
			
			// Set as a side effect for the tasks' footer check; a missing totalnum counts as 0.
			totalnum=json.getJSONObject("data").optInt("totalnum", 0);
			if (array != null) {
				if (array.length() > 0) {
					int lenth = array.length();
					for (int i = 0; i < lenth; i++) {
						JSONObject obj=array.optJSONObject(i);
						list_friend_more.add(obj);
					}
					return list_friend_more;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list_friend_more;
	}

	// 默认listview上的响应事件
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// List positions run one ahead of list_friend, hence position - 1, while the grid listener
		// uses the position as is.
		Intent i = new Intent(mContext, UserAct.class);
		try {
			i.putExtra("uid", list_friend.get(position - 1).getString("uid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(i);
	}

	/**
	 * 切换显示模式
	 */
	private void applyRotation(int position, float start, float end) {
		// Turns the container from start to end degrees over 400 ms with an accelerating curve.
		// setFillAfter holds the end angle until DisplayNextView posts SwapViews, which swaps the
		// views and turns the container back.
		final float centerX = 0.0f;
		final float centerY = 0.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotae3D rotation = new Rotae3D(start, end, centerX, centerY,
				310.0f, true);
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContiner.startAnimation(rotation);
	}

	// 在改变视图模式时定义的一个动画执行类
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerX = 0.0f;
			final float centerY = 0.0f;
			Rotae3D rotation;

			// Any position from 0 up shows the list and -1 shows the grid; both branches rotate
			// back from 90 to 0 degrees.
			if (mPosition > -1) {
				pull_all_around_grid.setVisibility(View.GONE);
				pull_all_around.setVisibility(View.VISIBLE);
				pull_all_around.requestFocus();

				rotation = new Rotae3D(90, 0, centerX, centerY, 310.0f, false);
			} else {
				pull_all_around.setVisibility(View.GONE);
				pull_all_around_grid.setVisibility(View.VISIBLE);
				pull_all_around_grid.requestFocus();

				rotation = new Rotae3D(90, 0, centerX, centerY, 310.0f, false);
			}

			rotation.setDuration(400);
			rotation.setFillAfter(true);
			// Decelerating after the accelerating first stage joins the two 400 ms stages into one
			// flip.
			rotation.setInterpolator(new DecelerateInterpolator());

			mContiner.startAnimation(rotation);
		}
	}

	/**
	 * 在改变视图模式时定义的一个动画监听类
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted rather than run directly, so the swap and the second animation start after
			// this callback returns.
			mContiner.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * 下拉刷新线程
	 * 
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, ArrayList<JSONObject>> {
		/**
		 * The delay defaults to 6000 ms, but each caller in this class passes 600 or 100.
		 */
		private int time = 6000;

		public GetDataTask(int time) {
			this.time = time;
		}

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			try {
				// Sleeps on the background thread before loading; an interrupt only cuts the delay
				// short.
				Thread.sleep(time); // 休眠time毫秒
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// A refresh always restarts from the first page and loads requset_url, ignoring
			// params.
			page = 1;
			ArrayList<JSONObject> res_top = GetJsonList(page,
					distance_flag, pro_flag, city_flag, sex_flag,
					head_flag, meili_flag, requset_url);
			return res_top;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			pro_around.setVisibility(View.GONE);
			if (result == null) {
				Toast.makeText(mContext, R.string.retry_info, 2000).show();
				pull_all_around.onRefreshComplete();
			} else {
				result.size();
				// Both adapters get this same list, so GetMoreDataTask can append to it and notify
				// both.
				list_friend = result;
				pull_all_around.onRefreshComplete();
				fri_list_ad = new Friend_ListAdapter(
						mContext, list_friend, all_around, true);
				all_around.setAdapter(fri_list_ad);

				// Removing first keeps the footer from being added twice across refreshes.
				all_around.removeFooterView(footbarView);
				all_around.addFooterView(footbarView);
				
				// Once the adapter holds every user, the footer goes; e.g. totalnum 20 with one
				// page of 20 removes it, while totalnum 30 keeps it.
				if(totalnum==fri_list_ad.getCount()){
					all_around.removeFooterView(footbarView);
					footbarView.setVisibility(View.GONE);
				}else{
					footbarView.setVisibility(View.VISIBLE);	
				}

				pull_all_around_grid.onRefreshComplete();
				fri_grid_ad = new Friend_GridAdapter(
						mContext, list_friend, everyWidth,
						all_around_grid);
				all_around_grid.setAdapter(fri_grid_ad);
			}
		}

	}

	/**
	 * 上拉加载更多
	 * 
	 */
	private class GetMoreDataTask extends
			AsyncTask<String, Void, ArrayList<JSONObject>> {
		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			// The page advances before the request, even if it then returns nothing, so the next
			// load asks for the following page.
			page++;
			ArrayList<JSONObject> res = GetJsonList(page,
					distance_flag, pro_flag, city_flag, sex_flag,
					head_flag, meili_flag, params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			
			
			more.setVisibility(View.GONE);
			pull_all_around.onRefreshComplete();
			pull_all_around_grid.onRefreshComplete();
			// Appends to the list that both adapters share, then refreshes both adapters.
			if ((result != null) && (result.size() != 0)) {
				list_friend.addAll(result);

				fri_list_ad.notifyDataSetChanged();
				fri_grid_ad.notifyDataSetChanged();
				
				// e.g. totalnum 30: page 1 holds 24, page 2 adds 6, the count reaches 30 and the
				// footer is removed.
				if(totalnum==fri_list_ad.getCount()){
					footbarView.setVisibility(View.GONE);
					all_around.removeFooterView(footbarView);
				}else{
					footbarView.setVisibility(View.VISIBLE);
				}
			} else
				pull_all_around.onRefreshComplete();
			super.onPostExecute(result);
		}
	}

	@Override
	public void handle(String obj) {
		// The first call runs the prebuilt task with the new sex. Later calls go through
		// setSexFlag, which reloads only on a change.
		if(task!=null&& (task.getStatus()==AsyncTask.Status.PENDING)){
			sex_flag = obj;
			task.execute(requset_url);
		}else{
		setSexFlag(obj);}
	}

}

/*
 * Shows nearby users in a pull-to-refresh list and a grid, both backed by one shared list of JSON
 * user objects that a user search fills. GetDataTask waits, resets paging to page 1 and rebuilds
 * both adapters, while GetMoreDataTask moves to the next page and appends to the same list. Both
 * tasks call GetJsonList, which builds the query from the filter fields. It prefers a non-empty
 * network reply and otherwise uses the cached reply. Switching views either runs a two-step 3D
 * rotation of the container or just toggles visibility.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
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
import android.widget.ImageView;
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
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.NetUtil;
import com.elvator.haoyoujied.util.Rotae3D;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TAround extends TabContent implements
		AdapterView.OnItemClickListener, TabSx {
	
	private Context mContext;
	private View pro_around;
	private PullToRefreshListView pull_all_around;
	private ListView all_around;
	private PullToRefreshGridView pull_all_around_grid;
	private GridView all_around_grid;
	private Friend_ListAdapter fri_list_ad;

	/**
	 * Sex filter sent with every search; setSexFlag reloads only when a different value arrives.
	 */
	private String sex_flag="0";
	private ArrayList<JSONObject> list_friend;
	/**
	 * Optional filters: null leaves the parameter out of the query, except order and distance,
	 * which GetJsonList fills with defaults.
	 */
	private String head_flag=null;
	private String meili_flag=null;
	private String pro_flag=null;
	private String city_flag=null;
	private String distance_flag=null;
	private String requset_url="/api/search/user";
	View footbarView,more;
	/**
	 * page is the last requested page and is shared by both tasks; totalnum is overwritten by each
	 * GetJsonList call and compared with the adapter count to decide whether the footer stays.
	 */
	int page,totalnum;
	private boolean ff_isGrid;
	/**
	 * First-load task, created only when a location is known; handle executes it once while it is
	 * still pending.
	 */
	private GetDataTask task;	
	private ViewGroup mContiner;
	private Friend_GridAdapter fri_grid_ad;
	/**
	 * Grid cell width in pixels: screen width minus three 5dp gaps, split four ways; if 5dp
	 * converts to 15px on a 1080px screen, that is (1080-45)/4 = 258.
	 */
	private int everyWidth;

	public TAround(Context context){
		super(context,R.layout.t_around);
	}

	/**
	 * flag picks the grid (true) or the list; a current of 0 animates the switch, while any other
	 * value switches at once.
	 */
	public TAround(Context context,boolean flag,int current) {
		super(context, R.layout.t_around);
		ff_isGrid=flag;
		updateUI(ff_isGrid,current);
	}


	@Override
	protected void initialComponent(Context context) {
		mContext=context;
		
		WindowManager wm=(WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		int width=wm.getDefaultDisplay().getWidth();
		everyWidth=(width-ToolUtils.dip2px(mContext, 5)*3)/4;
		
		pro_around=findViewById(R.id.load_progress);
		
		pull_all_around=(PullToRefreshListView)findViewById(R.id.listView_around);
		pull_all_around_grid=(PullToRefreshGridView)findViewById(R.id.gridView_around);
		
		all_around=pull_all_around.getRefreshableView();
		all_around_grid=pull_all_around_grid.getRefreshableView();
		
		View v=null;
		// Both coordinates at 0 count as no location: an animated empty view is shown, the
		// progress view is hidden and no first-load task is created, so handle falls through to
		// setSexFlag.
		if (MyLocation.getInstance(mContext).lng == 0 && MyLocation.getInstance(mContext).lat==0) {
			v = LayoutInflater.from(mContext).inflate(R.layout.empty_bg, null);
			ImageView rocketImage = (ImageView) v.findViewById(R.id.animation_pull);
			rocketImage.setBackgroundResource(R.anim.empty_anim);
			final AnimationDrawable rocketAnimation = (AnimationDrawable) rocketImage.getBackground();
			Handler h = new Handler();
			// The frame animation is started 500 ms later through a handler on this thread rather
			// than right away.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					rocketAnimation.start();
				}
			}, 500);
			pro_around.setVisibility(View.GONE);
		}else {
			v = LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null);
			// Created but not executed here; handle runs it.
			task = new GetDataTask(2000);
		}
		// Only the list gets an empty view; the grid has none.
		pull_all_around.setEmptyView(v);
		
		footbarView=LayoutInflater.from(context).inflate(R.layout.new_footer, null);
		more=footbarView.findViewById(R.id.refPb);
		
		mContiner=(ViewGroup)findViewById(R.id.mcontenters);
		// Keeps the container's drawing cache across animations, for the rotation in
		// applyRotation.
		mContiner.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);

		addListener();
	}

	public void updateUI(boolean flag,int current){
		boolean isGrid=flag;
		if(current==0){
			if(isGrid){
				// Position -1 makes SwapViews end on the grid and 0 on the list, after the
				// container turns to 90 degrees.
				applyRotation(-1, 0, 90);
			}else{
				applyRotation(0, 0, 90);
			}
		}else{
			if (isGrid) {
				pull_all_around.setVisibility(View.GONE);
				pull_all_around_grid.setVisibility(View.VISIBLE);
			}else{
				pull_all_around_grid.setVisibility(View.GONE);
				pull_all_around.setVisibility(View.VISIBLE);
			}
		}
	}

	public void setSexFlag(String sex){
		// A null argument counts as a change, since equals is called on the current value.
		if (!sex_flag.equals(sex)) {
			sex_flag=sex;
			pull_all_around.setRefreshing(false);
			// Shows the refresh indicator and starts a new first-page load with the new filter.
			pull_all_around_grid.setRefreshing();
			new GetDataTask(2000).execute(requset_url);
		}
	}

	protected void addListener() {
		pull_all_around.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			// The list has no pull-up action; it loads further pages through its footer instead.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (NetUtil.checkNet(mContext)) {
					MyLocation loc=MyLocation.getInstance(mContext);
					// Requests a location refresh before the load; GetJsonList reads the
					// MyLocation coordinates only after the task's 2000 ms delay.
					loc.getLocation();
					new GetDataTask(2000).execute(requset_url);
				}else {
					// Without a network, the notice is shown and the pull indicator is ended at
					// once.
					NetUtil.net_show(mContext);
					pull_all_around.onRefreshComplete();
				}
			}
		});
		
		pull_all_around_grid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (NetUtil.checkNet(mContext)) {
					new GetMoreDataTask().execute(requset_url);
				}else {
					NetUtil.net_show(mContext);
					pull_all_around_grid.onRefreshComplete();
				}
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (NetUtil.checkNet(mContext)) {
					MyLocation loc=MyLocation.getInstance(mContext);
					loc.getLocation();
					new GetDataTask(2000).execute(requset_url);
				}else {
					NetUtil.net_show(mContext);
					pull_all_around_grid.onRefreshComplete();
				}
			}
		});
		
		all_around_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid uses the position directly, while the list handler subtracts one.
				Intent i=new Intent(mContext,UserAct.class);
				try {
					i.putExtra("uid", list_friend.get(position).getString("uid"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				mContext.startActivity(i);
			}
		});
		
		all_around.setOnItemClickListener(this);

		// Footer click shows its progress bar and requests the next page.
		footbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setVisibility(View.VISIBLE);
				new GetMoreDataTask().execute(requset_url);
			}
		});
	}

	/**
	 * Reloads page 1 after sleeping for time ms, then gives both the list and the grid new
	 * adapters over the same list_friend object.
	 */
	private class GetDataTask extends
			AsyncTask<String, Void, ArrayList<JSONObject>> {
		private int time=3000;
		public GetDataTask(int time){
			this.time=time;
		}

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Resets paging, so later GetMoreDataTask runs continue from page 2.
			page = 1;
			// Always queries the user search path, whatever path was passed to execute.
			ArrayList<JSONObject> res_top = GetJsonList(page, distance_flag, pro_flag, city_flag, sex_flag, head_flag, meili_flag, "/api/search/user");
			return res_top;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			pro_around.setVisibility(View.GONE);
			Log.e("GetDataTask:"+result);
			if (result == null) {
				// GetJsonList returns null on failure, so the shown list stays.
				Toast.makeText(mContext, R.string.retry_info, 2000).show();
				pull_all_around.onRefreshComplete();
			} else {
				list_friend = result;
				pull_all_around.onRefreshComplete();
				fri_list_ad = new Friend_ListAdapter(mContext,
						list_friend, all_around);
				
				all_around.setAdapter(fri_list_ad);
				// Removing before adding keeps a single footer when this runs again.
				all_around.removeFooterView(footbarView);
				all_around.addFooterView(footbarView);
				// For example, totalnum 24 with 24 loaded items hides the footer; any other count
				// keeps it visible.
				if (totalnum == fri_list_ad.getCount()) {
					footbarView.setVisibility(View.GONE);
					all_around.removeFooterView(footbarView);
				}else{
					footbarView.setVisibility(View.VISIBLE);
				}
				
				pull_all_around_grid.onRefreshComplete();
				// The grid adapter receives the same list_friend as the list adapter, so both show
				// identical data.
				fri_grid_ad = new Friend_GridAdapter(mContext, list_friend, everyWidth, all_around_grid);
				all_around_grid.setAdapter(fri_grid_ad);
			}
		}
	}

	/**
	 * Fetches the next page and appends it to list_friend in place, then notifies both adapters.
	 */
	private class GetMoreDataTask extends
			AsyncTask<String, Void, ArrayList<JSONObject>> {

		@Override
		protected ArrayList<JSONObject> doInBackground(String... params) {
			// Moves the shared page counter forward before the request is made.
			page++;
			ArrayList<JSONObject> res = GetJsonList(page, distance_flag, pro_flag, city_flag, sex_flag, head_flag, meili_flag, params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(ArrayList<JSONObject> result) {
			more.setVisibility(View.GONE);
			pull_all_around.onRefreshComplete();
			pull_all_around_grid.onRefreshComplete();
			// Needs an earlier successful first load: fri_list_ad and fri_grid_ad are only created
			// alongside list_friend.
			if (null != result && result.size()!=0 && null != list_friend) {
				list_friend.addAll(result);
				fri_list_ad.notifyDataSetChanged();
				fri_grid_ad.notifyDataSetChanged();
				if (totalnum == fri_list_ad.getCount()) {
					all_around.removeFooterView(footbarView);
					footbarView.setVisibility(View.GONE);
				}else {
					footbarView.setVisibility(View.VISIBLE);
				}
			}else {
				pull_all_around.onRefreshComplete();
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * 获取附近用户列表,优先使用网络数据,失败时使用缓存
	 */
	protected ArrayList<JSONObject> GetJsonList(int page, String distance_flag,
			String pro_flag, String city_flag, String sex_flag, String head_flag,
			String meili_flag, String req_url) {
		WeiboRequest request = new WeiboRequest();
		String url = WeiboContext.host() + req_url;
		List<Parameter> parameters = new ArrayList<Parameter>();
		// Fixed page size of 24 results per request.
		parameters.add(new Parameter("pagesize", "24"));
		parameters.add(new Parameter("token", UserData.getInstance().token));
		parameters.add(new Parameter("page", String.valueOf(page)));
		// Distance is sent only for the user search path, defaulting to 3000000 when unset.
		if (req_url.equals("/api/search/user")) {
			if (distance_flag == null) {
				parameters.add(new Parameter("distance", "3000000"));
			} else {
				parameters.add(new Parameter("distance", distance_flag));
			}
		}
		// Province and city are sent only as a pair.
		if (pro_flag!=null && city_flag !=null) {
			parameters.add(new Parameter("province", pro_flag));
			parameters.add(new Parameter("city", city_flag));
		}
		if (sex_flag !=null) {
			parameters.add(new Parameter("sex", sex_flag));
		}
		if (head_flag !=null) {
			parameters.add(new Parameter("ishead", head_flag));
		}
		if(meili_flag!=null){
			parameters.add(new Parameter("order", meili_flag));
		}else{
			parameters.add(new Parameter("order", "distance"));
		}
		// The cache key is built before lng and lat are added, so the same filters at another
		// position share one cache entry.
		String cacheUrl=url+"?"+WeiboRequest.normalizeRequestParameters(parameters);
		parameters.add(new Parameter("lng",String.valueOf(MyLocation.getInstance(mContext).lng)));
		parameters.add(new Parameter("lat",String.valueOf(MyLocation.getInstance(mContext).lat)));
		ArrayList<JSONObject> list_friend_more = new ArrayList<JSONObject>();
		try {
			// The cached copy is read before the network request is made.
			String cacheJson=CacheUtils.getCacheData(cacheUrl),res=request.syncRequest(url, "GET", null, parameters, null, null);
			// A non-empty reply that differs from the cache replaces the cache; an empty reply
			// falls back to the cached copy, and if that is missing too, parsing fails and the
			// catch returns null.
			if (!TextUtils.isEmpty(res) && (cacheJson==null || !res.equals(cacheJson))) {
				CacheUtils.modifyCache(cacheUrl, res);
			}else {
				res=cacheJson;
			}
			JSONObject json = new JSONObject(res);
			// totalnum is updated from whichever reply was parsed, cached or fresh.
			totalnum=json.getJSONObject("data").optInt("totalnum", 0);
			JSONArray array=json.getJSONObject("data").optJSONArray("info");
			if (null!=array && array.length()>0) {
				int lenth=array.length();
				for (int i = 0; i < lenth; i++) {
					list_friend_more.add(array.optJSONObject(i));
				}
			}
			return list_friend_more;
		} catch (Exception e) {
			e.printStackTrace();
			list_friend_more = null;
		}
		return list_friend_more;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i=new Intent(mContext,UserAct.class);
		try {
			// The list position is one ahead of its index in list_friend.
			i.putExtra("uid", list_friend.get(position-1).getString("uid"));
		}catch (JSONException e) {
			e.printStackTrace();
		}
		mContext.startActivity(i);
	}
	
	/**
	 * First half of the flip: a 400 ms accelerating Rotae3D from start to end with centerY 310
	 * that keeps its last frame. DisplayNextView then swaps the views.
	 */
	private void applyRotation(int position, float start, float end) {
		final float centerY = 310;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotae3D rotation = new Rotae3D(start, end, 0, 0, centerY, true);
		rotation.setDuration(400);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		mContiner.startAnimation(rotation);
	}

	/**
	 * When the first half ends, it posts the swap to the container's message queue rather than
	 * running it inside the callback.
	 */
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {}

		public void onAnimationEnd(Animation animation) {
			mContiner.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {}
	}
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			final float centerY = 310;
			Rotae3D rotation;
			// Any position above -1 shows the list and -1 shows the grid; both branches then run
			// the same decelerating second rotation starting from 90.
			if (mPosition > -1) {
				pull_all_around_grid.setVisibility(View.GONE);
				pull_all_around.setVisibility(View.VISIBLE);
				pull_all_around.requestFocus();
				rotation = new Rotae3D(90, 0, 0, 0, centerY, false);
			} else {
				pull_all_around.setVisibility(View.GONE);
				pull_all_around_grid.setVisibility(View.VISIBLE);
				pull_all_around_grid.requestFocus();
				rotation = new Rotae3D(90, 0, 0, 0, centerY, false);
			}
			rotation.setDuration(400);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			mContiner.startAnimation(rotation);
		}
	}

	@Override
	public void handle(String sex) {
		// The first call with a pending task runs it with the chosen sex; later calls, or calls
		// with no task, go through setSexFlag and reload only on a change.
		if (null!=task && AsyncTask.Status.PENDING==task.getStatus()) {
			sex_flag=sex;
			task.execute(requset_url);
		}else {
			setSexFlag(sex);
		}
	}

}

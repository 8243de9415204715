/*
 * Lists weibo near the location read at construction and pages by timestamp: each load sends
 * lastTime, which is then set from the last row received, and a refresh resets it to 0. Row
 * buttons reach BottomShow, which stores the target row in curPos, curWb and type. A like is sent
 * at once, while comment and repost open the input bar and wait for submit. PutDataTask sends the
 * action, and on success updateListUI patches the row or reloads the list. Scrolling, tapping a
 * row or a key press closes the input bar.
 */
package com.elvator.haoyoujie.content;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.WeiboAdapter;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.WeiBoDetailAct;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 周边
 * 
 */

public class TNearbyWeibo extends TabContent implements AdapterView.OnItemClickListener,
		View.OnClickListener, TabHandler, PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {

	private PullToRefreshListView listview;
	private View footbarView;
	private View progress;
	private View more;
	private WeiboAdapter adapter;
	private ListView lv;

	private List<Weibo> list = new LinkedList<Weibo>();

	private GetDataTask task;
	ProgressDialog dialog;
	private Context mContext;

	private LinearLayout ll_input;
	private Button button_face;
	private EditText et_content;
	private FaceLayout face_area;
	private Button btn_submit_im;
	private Weibo curWb;
	private String content;
	InputMethodManager imm;
	/**
	 * Timestamp of the last loaded row, sent with the next request; a refresh sets it back to 0.
	 */
	private long lastTime = 0;

	private int getDataType = 1; // 1 first load 2 refresh 3 more

	private int type = 1;// 1评论 2转发 3赞

	/**
	 * Index in list of the row whose action is in progress; updateListUI reads it after
	 * PutDataTask succeeds.
	 */
	private int curPos = 0;

	private double lat, lng;

	private String mpid;
	
	/**
	 * Set from each response by Weibo.getHasNext; a value of 1 hides the footer.
	 */
	private int hasNext = 0;
	
	/**
	 * Given to the adapter so that a row can open or close the shared input bar for itself.
	 */
	private WeiboAdapter.BottomShow bs = new WeiboAdapter.BottomShow() {

		@Override
		public void show(int type, int pos) {
			curPos = pos;
			TNearbyWeibo.this.type = type;
			curWb = list.get(curPos);

			// A like needs no text, so it is sent straight away with the row's id.
			if (type == 3) {
				PutDataTask ptask = new PutDataTask();
				ptask.execute(curWb.getId());
			} else {
				et_content.setFocusable(true);
				et_content.requestFocus();
				et_content.setFocusableInTouchMode(true);

				// Asks for the soft keyboard only when the input method is not already active.
				if (!imm.isActive()) {
					imm.showSoftInput(et_content, 2);
				}
				ll_input.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public boolean isShow() {
			return ll_input.getVisibility() == View.VISIBLE;
		}

		@Override
		public void hide() {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 2);
			}
			ll_input.setVisibility(View.GONE);
		}
	};

	private BroadcastReceiver initWeiboBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			TNearbyWeibo.this.onRefresh(listview);
		}
	};

	/**
	 * The location values are copied once here, so every request from this view uses the position
	 * known at construction.
	 */
	public TNearbyWeibo(Context context) {
		super(context, R.layout.t_comn_weibo);
		MyLocation loc = MyLocation.getInstance(getContext());
		lat = loc.lat;
		lng = loc.lng;
		mpid = loc.mpid;

		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onAttachedToWindow() {
		IntentFilter filter = new IntentFilter(
				"com.elvator.haoyoujie.content.TFriendWeibo");
		getContext().registerReceiver(initWeiboBr, filter);
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		getContext().unregisterReceiver(initWeiboBr);
		super.onDetachedFromWindow();
	}

	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		mContext = context;
		ll_input = (LinearLayout) findViewById(R.id.ll_input);

		button_face = (Button) this.findViewById(R.id.button_face);
		button_face.setOnClickListener(this);

		btn_submit_im = (Button) this.findViewById(R.id.btn_submit_im);
		btn_submit_im.setOnClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);
		face_area = (FaceLayout) findViewById(R.id.face_area);
		face_area.setEt_content(et_content);

		listview = (PullToRefreshListView) findViewById(R.id.weibo_listview);
		progress = findViewById(R.id.load_progress);
		lv = listview.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		
		footbarView = LayoutInflater.from(mContext).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		// Added as non-selectable, so taps on it never reach onItemClick; its own click listener
		// routes them to the default branch of onClick instead.
		lv.addFooterView(footbarView,null,false);

		// 下拉刷新
		listview.setOnRefreshListener(this);

		task = new GetDataTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		hide();
		// 列表头部占一个位置
		Weibo wb = list.get(pos-1);
		Intent it = new Intent(getContext(), WeiBoDetailAct.class);
		it.putExtra("data", wb.getId());
		getContext().startActivity(it);
	}

	private void hide() {
		if (ll_input.getVisibility() == View.VISIBLE) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 2);
			}
			ll_input.setVisibility(View.GONE);
		}
		// adapter stays null until the first non-empty load, so this guard is needed when hide
		// runs before any rows exist.
		if(adapter != null)
			adapter.clearAllShow();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.btn_submit_im:
			content = et_content.getText().toString();
			// Empty text sends nothing; curWb must already have been set by BottomShow.show, which
			// opened the bar, and the dialog is closed in PutDataTask.onPostExecute.
			if (!TextUtils.isEmpty(content)) {
				dialog = ProgressDialog.show(getContext(), null, "正在发表...");
				PutDataTask ptask = new PutDataTask();
				ptask.execute(curWb.getId());
			}
			break;
		case R.id.button_face:
			int isVisible = face_area.getVisibility();
			if (isVisible == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				// The cast requires the context to be an Activity that has a focused view.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(((Activity) getContext())
							.getCurrentFocus().getWindowToken(), 2);
				}
				face_area.setVisibility(View.VISIBLE);
			}
			break;

		// Any other clicked view, which here is the footer, loads the next page; lastTime is left
		// as it is, so the request continues after the last row shown.
		default:
			// 底部加载更多
			getDataType = 3;
			more.setVisibility(View.VISIBLE);
			task = new GetDataTask();
			task.execute();
			break;
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataType = 2;
		// Resetting lastTime makes the request start over, and type 2 makes onPostExecute replace
		// the rows.
		lastTime = 0;
		new GetDataTask().execute();
	}

	@Override
	public void handle() {
		if (task != null && AsyncTask.Status.PENDING == task.getStatus()) {
			task.execute();
		}
	}

	class GetDataTask extends AsyncTask<Void, Void, List<Weibo>> {

		@Override
		protected List<Weibo> doInBackground(Void... params) {
			List<Weibo> list = null;
			String res = WeiboContext.getInstance().getNearbyWeibo(
					UserData.getInstance().token, 0, lastTime, 10,
					0, null, 0, 0, 1, 2, 0, lng, lat);
			if (res != null){
				// hasNext is written here on the background thread and read in onPostExecute,
				// which runs only after this returns.
				hasNext = Weibo.getHasNext(res);
				list = Weibo.constructWeiboList(res);
			}
			return list;
		}

		@Override
		protected void onPostExecute(final List<Weibo> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);

			// A null or empty result changes nothing but still ends the pull-to-refresh animation
			// below.
			if (rs != null && !rs.isEmpty()) {
				if (getDataType == 1 || getDataType == 2)
					list.clear();

				if(hasNext == 1)//没有更多
					footbarView.setVisibility(View.GONE);
				else
					footbarView.setVisibility(View.VISIBLE);
				
				// The last row's timestamp becomes the cursor for the next load, e.g. rows ending
				// at timestamp 5000 make the next request send 5000; it is read from rs before the
				// rows are merged.
				Weibo wb = rs.get(rs.size() - 1);
				lastTime = Long.parseLong(wb.getTimestamp());
				
				
				list.addAll(rs);
				if (adapter == null) {
					adapter = new WeiboAdapter(mContext, lv, list);
					adapter.setBs(bs);
					lv.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();

			}

			listview.onRefreshComplete();

		}
	}

	class PutDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String s = null;
			// Only types 1 to 3 call the server; any other value returns null, which onPostExecute
			// skips because the text is empty.
			if (type == 1)
				s = WeiboContext.getInstance().reply(params[0], content, lng,
						lat, mpid);
			else if (type == 2)
				s = WeiboContext.getInstance().weibo_re_add(
						UserData.getInstance().token, content, params[0], mpid,
						null, null);
			else if (type == 3) {
				s = WeiboContext.getInstance().weibo_praise(
						UserData.getInstance().token, params[0]);
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog != null)
				dialog.dismiss();

			if (!TextUtils.isEmpty(result))
				try {
					// Only the ret field of the response is read; 0 takes the success branch.
					int ret = new JSONObject(result).getInt("ret");
					if (ret == 0) {
						// After a repost the reload counts as a refresh from the newest rows,
						// since lastTime resets to 0; comments and likes update the row in place.
						if (type == 2) {
							getDataType = 2;
							lastTime = 0;
						}
						updateListUI();
						if (type == 3) {

							Toast.makeText(getContext(), "赞成功",
									Toast.LENGTH_SHORT).show();
							hide();
						} else {
							et_content.setText("");

							Toast.makeText(
									getContext(),
									type == 1 ? "评论成功" : "转发成功",
									Toast.LENGTH_SHORT).show();

							hide();
						}
					} else {
						// For a like, a non-zero ret is reported as already liked and the bar is
						// closed; a failed comment or repost keeps the bar and its text so that it
						// can be sent again.
						if (type == 3) {
							Toast.makeText(getContext(), "您已经赞过",
									Toast.LENGTH_SHORT).show();
							hide();
						} else
							Toast.makeText(getContext(),
									type == 1 ? "评论失败" : "转发失败",
									Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A malformed response is only printed, and no message is shown to the user.
					e.printStackTrace();
				}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// While the input bar is open, any key closes it and is consumed by returning true;
		// otherwise the key goes to the parent class.
		if (ll_input.getVisibility() == View.VISIBLE) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(), 2);
			}
			ll_input.setVisibility(View.GONE);
			ret = true;
		} else
			ret = super.onKeyDown(keyCode, event);

		return ret;
	}

	private void updateListUI() {

		if (type == 1) {
			// 评论
			Weibo wb = list.get(curPos);
			List<Weibo> subList = wb.getSubList();
			// The cast below requires an existing sub-list to be a LinkedList; a missing one is
			// replaced by a new LinkedList.
			if (subList == null)
				subList = new LinkedList<Weibo>();

			Weibo sWeibo = new Weibo();
			sWeibo.setContent(content);
			sWeibo.setUid(UserData.getInstance().uid);
			sWeibo.setNick(UserData.getInstance().nick);
			sWeibo.setHead(UserData.getInstance().head);
			((LinkedList<Weibo>) subList).addFirst(sWeibo);
			wb.setSubList(subList);

			list.set(curPos, wb);
			adapter.notifyDataSetChanged();
		} else if (type == 2) {
			// 转发
			GetDataTask task = new GetDataTask();
			// Reloads the whole list; the caller has already set getDataType to 2 and lastTime to
			// 0, so the rows are replaced.
			task.execute();

		} else if (type == 3) {
			Weibo wb = list.get(curPos);
			// Counts the like locally, e.g. a row showing 4 likes now shows 5, without fetching
			// from the server.
			wb.setPraiseNum(wb.getPraiseNum() + 1);
			list.set(curPos, wb);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Log.e("onScroll");
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("onScrollStateChanged");
		// Any change of scroll state closes the input bar and clears what the adapter is showing.
		hide();
	}
}

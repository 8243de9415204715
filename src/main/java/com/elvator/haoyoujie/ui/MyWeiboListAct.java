/*
 * Shows a pull-to-refresh list of posts, either the user's own or, when a "data" extra names
 * someone, that user's, and lets the user comment on, repost or praise a post. GetDataTask fetches
 * pages of 10 using lastTime as a cursor, and getDataType decides whether a page replaces the list
 * or is appended to it. The adapter's BottomShow callback sets type and curWb. A praise is sent at
 * once, while a comment or repost opens the input bar, and its submit button starts PutDataTask. A
 * successful PutDataTask, a pull, or a "TFriendWeibo" broadcast each reload the list from the
 * newest post.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.WeiboAdapter;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyWeiboListAct extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener<ListView>, AbsListView.OnScrollListener {
	/**
	 * The same instance is handed to WeiboAdapter, so it is mutated in place and then
	 * notifyDataSetChanged is called instead of being replaced.
	 */
	private List<Weibo> list = new ArrayList<Weibo>();
	private ListView listview;
	private WeiboAdapter adapter;
	private PullToRefreshListView pullListView;
	/**
	 * Paging cursor sent with each request: reset to 0 on refresh, then set to the last fetched
	 * post's timestamp so "load more" continues after it.
	 */
	private long lastTime = 0;
	private View progress;
	private View footbarView;
	// 1 = initial load, 2 = refresh, 3 = load more
	private int getDataType = 1;
	private Button btn_submit_im;
	private Button button_face;
	// 1 = comment, 2 = repost, 3 = praise
	private int type = 1;
	private String content;
	private String name;
	private double lat;
	private double lng;
	private String mpid;
	/**
	 * Written in doInBackground and read in onPostExecute; a value of 1 hides the footer, and any
	 * other value shows it.
	 */
	private int hasNext = 0;
	InputMethodManager imm;
	private TextView title;
	private Button left, right;
	/**
	 * Set only by the adapter's BottomShow.show, and the submit button sends its id.
	 */
	private Weibo curWb;
	private LinearLayout ll_input;
	private EditText et_content;
	private FaceLayout face_area;
	private GetDataTask task;

	ProgressDialog dialog;
	private View more;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.t_my_weibo);
		initialComponent();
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

	protected void initialComponent() {
		Intent it = getIntent();
		// A missing or empty "data" extra selects the user's own posts; otherwise it is the name
		// passed to getOtherWeibo, and the title uses the "nick" extra.
		name = it.getStringExtra("data");
		MyLocation loc = MyLocation.getInstance(this);
		lat = loc.lat;
		lng = loc.lng;
		mpid = loc.mpid;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		pullListView = (PullToRefreshListView) findViewById(R.id.weibo_listview);
		progress = findViewById(R.id.load_progress);
		listview = pullListView.getRefreshableView();
		pullListView.setOnRefreshListener(this);
		listview.setOnItemClickListener(this);
		listview.setOnScrollListener(this);
		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer,
				null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		left = (Button) findViewById(R.id.btn_top_left);
		right = (Button) findViewById(R.id.btn_top_right);
		right.setVisibility(View.GONE);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyWeiboListAct.this.finish();
			}
		});
		title = (TextView) findViewById(R.id.ww_top_center);
		if (TextUtils.isEmpty(name)) {
			title.setText("我的动态");
		} else {
			String nick = it.getStringExtra("nick");
			title.setText(nick + "的动态");
		}

		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		button_face = (Button) findViewById(R.id.button_face);
		button_face.setOnClickListener(this);
		btn_submit_im = (Button) findViewById(R.id.btn_submit_im);
		btn_submit_im.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		face_area = (FaceLayout) findViewById(R.id.face_area);
		face_area.setEt_content(et_content);
		IntentFilter filter = new IntentFilter(
				"com.elvator.haoyoujie.content.TFriendWeibo");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(initWeiboBr, filter);
		// Added before any adapter is set, since the adapter is only created in the first
		// onPostExecute; passing false makes the footer unselectable.
		listview.addFooterView(footbarView, null, false);
		task = new GetDataTask();
		task.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		// Closes the input bar and clears the adapter's expanded state before leaving.
		hide();
		// position 0 is the pull-to-refresh header
		Weibo wb = list.get(pos - 1);
		Intent it = new Intent(this, WeiBoDetailAct.class);
		it.putExtra("data", wb.getId());
		startActivity(it);
	}

	private BroadcastReceiver initWeiboBr = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast takes the same path as a manual pull: it sets getDataType to 2 and
			// lastTime to 0.
			onRefresh(pullListView);
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(initWeiboBr);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_face:
			// Toggles the emoji panel, hiding the keyboard before the panel is shown so the two do
			// not overlap.
			int isVisible = face_area.getVisibility();
			if (isVisible == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_area.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_submit_im:
			// Empty text is ignored; type and curWb come from the last BottomShow.show call.
			content = et_content.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				dialog = ProgressDialog.show(this, null, "正在发表...");
				PutDataTask ptask = new PutDataTask();
				ptask.execute(curWb.getId());
			}
			break;
		// The only other view with this listener is the footer, so this branch is "load more",
		// which appends after lastTime.
		default:
			getDataType = 3;
			more.setVisibility(View.VISIBLE);
			this.task = new GetDataTask();
			this.task.execute();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Back first closes an open input bar and consumes the key; only otherwise does it reach
		// the default handling.
		if (ll_input.getVisibility() == View.VISIBLE) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			ll_input.setVisibility(View.GONE);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);

		}
		return flag;
	}

	/**
	 * Adapter callback. Here pos indexes list directly, with no header offset, unlike onItemClick.
	 */
	private WeiboAdapter.BottomShow bs = new WeiboAdapter.BottomShow() {
		@Override
		public void show(int type, int pos) {
			MyWeiboListAct.this.type = type;
			curWb = list.get(pos);
			// A praise needs no text, so it is sent at once without opening the input bar.
			if (type == 3) {
				PutDataTask ptask = new PutDataTask();
				ptask.execute(curWb.getId());
			} else {
				et_content.setFocusable(true);
				et_content.requestFocus();
				et_content.setFocusableInTouchMode(true);
				if (!imm.isActive()) {
					imm.showSoftInput(et_content,
							InputMethodManager.SHOW_FORCED);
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
				imm.hideSoftInputFromWindow(et_content.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			ll_input.setVisibility(View.GONE);
		}

	};

	/**
	 * Called on item clicks and on every scroll state change, so scrolling always collapses the
	 * input bar and the adapter's shown items.
	 */
	private void hide() {
		if (ll_input.getVisibility() == View.VISIBLE) {
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(et_content.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			ll_input.setVisibility(View.GONE);
		}
		if (adapter != null) {
			adapter.clearAllShow();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getDataType = 2;
		lastTime = 0;
		// Uses a local task and leaves the task field pointing at the previous one.
		GetDataTask task = new GetDataTask();
		task.execute();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		hide();
	}

	class GetDataTask extends AsyncTask<Void, Void, List<Weibo>> {

		@Override
		protected List<Weibo> doInBackground(Void... params) {
			String res = null;
			// Both requests pass the token, the lastTime cursor and a page size of 10; only the
			// target user differs.
			if (TextUtils.isEmpty(name)) {
				res = WeiboContext.getInstance().getMyWeibo(
						UserData.getInstance().token, 0, lastTime, 10, 0,
						null, 0, 1, 1, 2);
			} else {
				res = WeiboContext.getInstance().getOtherWeibo(
						UserData.getInstance().token, 0, lastTime, 10, 0,
						name, 0, 1, 1, 2);
			}

			// Stays null when the request returns nothing, and onPostExecute then leaves the list
			// unchanged.
			List<Weibo> list = null;
			if (res != null) {
				hasNext = Weibo.getHasNext(res);
				list = Weibo.constructWeiboList(res);
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Weibo> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);
			// A null or empty page keeps the current list and footer, but the refresh indicator is
			// still stopped below.
			if (rs != null && !rs.isEmpty()) {
				// Types 1 and 2 replace the list, and type 3 appends to it. For example, a load
				// more that returns 10 posts turns 10 rows into 20.
				if (getDataType == 1 || getDataType == 2) {
					list.clear();

				}
				if (hasNext == 1) {
					footbarView.setVisibility(View.GONE);
				} else {
					footbarView.setVisibility(View.VISIBLE);
				}
				Weibo wb = rs.get(rs.size() - 1);
				// Long.parseLong throws NumberFormatException if the timestamp is not numeric.
				lastTime = Long.parseLong(wb.getTimestamp());
				list.addAll(rs);
				// The first non-empty page creates the adapter and wires the BottomShow callback;
				// later pages only notify it.
				if (adapter == null) {
					adapter = new WeiboAdapter(MyWeiboListAct.this, listview,
							list);
					adapter.setBs(bs);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}
			pullListView.onRefreshComplete();
		}
	}

	class PutDataTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			String s = null;
			// Type 1 replies with the stored location, 2 reposts with the text, and 3 praises. Any
			// other value returns null, so nothing is shown.
			if (type == 1) {
				s = WeiboContext.getInstance().reply(params[0], content, lng,
						lat, mpid);
			} else if (type == 2) {
				s = WeiboContext.getInstance().weibo_re_add(
						UserData.getInstance().token, content, params[0],
						mpid, null, null);
			} else if (type == 3) {
				s = WeiboContext.getInstance().weibo_praise(
						UserData.getInstance().token, params[0]);
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog exists only after a comment or repost submit; praises do not create one.
			if (dialog != null) {
				dialog.dismiss();
			}
			boolean empty = TextUtils.isEmpty(result);
			try {
				if (!empty) {
					JSONObject json = new JSONObject(result);
					// A ret of 0 means success. A missing "ret" throws JSONException, which is
					// caught below without any message.
					int ret = json.getInt("ret");
					if (ret == 0) {
						// Success reloads from the newest post so the changed counts appear.
						getDataType = 2;
						lastTime = 0;
						GetDataTask task = new GetDataTask();
						task.execute();
						if (type == 3) {
							Toast.makeText(MyWeiboListAct.this, "赞成功", Toast.LENGTH_SHORT)
									.show();
							hide();
						} else {
							et_content.setText("");
							Toast.makeText(MyWeiboListAct.this,
									type == 1 ? "评论成功" : "转发成功",
									Toast.LENGTH_SHORT).show();
							hide();
						}
					} else {
						// A failed praise is reported as already praised. A failed comment or
						// repost keeps the input bar and its text so the user can retry.
						if (type == 3) {
							Toast.makeText(MyWeiboListAct.this, "您已经赞过", Toast.LENGTH_SHORT)
									.show();
							hide();
						} else {
							Toast.makeText(MyWeiboListAct.this,
									type == 1 ? "评论失败" : "转发失败", Toast.LENGTH_SHORT)
									.show();
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}

/*
 * Shows the detail screen for one post whose id arrives in the intent extra "data". onCreate binds
 * the views and starts GetDataTask, which fetches the praise list and then the post with its first
 * ten replies in the background, and fills the header, image, praise grid and reply list. Comment,
 * forward and praise all go through PutDataTask: the shared type field picks the call, and pid
 * holds the target, which is the post id unless a reply row was tapped. The load-more footer runs
 * GetReplyTask, which appends to curWb's sub list, and the author can delete the post through
 * DelTask.
 */
package com.elvator.haoyoujie.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.ImgAdapter;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.TimeUtil;
import com.elvator.haoyoujied.util.ToolUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微薄详细页面
 * 
 */
public class WeiBoDetailAct extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_time;
	private TextView tv_nick;
	private TextView tv_from;
	private TextView tv_location;
	private TextView tv_replyCount;
	private TextView tv_praiseNum;

	private IconTextView tv_content;
	private RelativeLayout rl_user;
	private TextView tv_view;
	private ImageView iv_head;
	private ImageView iv_content;

	private LinearLayout ll_reply;

	private ProgressBar pb;

	/**
	 * Id of the post being shown. pid is reset to it after a successful comment or forward and on
	 * back press.
	 */
	private String id;
	/**
	 * Assigned on GetDataTask's worker thread and null until the first successful load, so the
	 * reply helpers and GetReplyTask check it before use.
	 */
	private Weibo curWb;
	/**
	 * The location values are read from MyLocation once in onCreate. A comment sends lng, lat and
	 * mpid, and a forward sends only mpid.
	 */
	private double lat;
	private double lng;
	private String mpid;

	private Button btn_top_left;
	private Button btn_top_right;
	private TextView tv_title;
	private Button btn_reply;
	private Button btn_support;
	private Button btn_copy;
	private GridView gv_support;
	/**
	 * Column count of the praise grid, worked out in onCreate. GetDataTask also uses it as the
	 * number of praisers to request.
	 */
	private int gv_count;
	/**
	 * Spinner inside the footer, shown by loadMore and hidden when GetReplyTask finishes.
	 */
	private View more;
	/**
	 * Load-more footer. parseReplyList removes it before adding rows and adds it back afterwards,
	 * so it always stays the last child of ll_reply.
	 */
	private View footbarView;

	/**
	 * PutDataTask reads this in both doInBackground and onPostExecute, so pressing another button
	 * while a task runs changes how its result is handled.
	 */
	private int type = 1; // 1:评论，2:转发，3:赞
	private EditText et_content;
	private Button btn_submit_im;
	InputMethodManager imm;
	private FaceLayout face_area;
	private Button button_face;
	private FrameLayout fl_btn;
	private TableLayout tl_input;

	/**
	 * Target of the next comment, forward or praise. It starts as the post id and becomes a
	 * reply's id when that reply's button is tapped; it also serves as the tag used to find and
	 * recolour the previously selected reply button.
	 */
	private String pid;// 评论id
	/**
	 * Text captured on submit and read by PutDataTask's background call.
	 */
	private String content;

	/**
	 * Filled on GetDataTask's worker thread and replaced only when the server returns a non-empty
	 * array. onItemClick indexes it by grid position.
	 */
	List<JSONObject> praiseList;
	ImgAdapter praiseAdapter;

	LayoutInflater inflater;

	/**
	 * Shown only for text submits, not for praise, so PutDataTask dismisses it only when it is
	 * set.
	 */
	ProgressDialog dialog;

	private View.OnClickListener loadMore = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			more.setVisibility(View.VISIBLE);
			GetReplyTask task = new GetReplyTask();
			task.execute();
		}
	};

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail);

		// The footer is inflated without a parent and is not attached here; parseReplyList
		// attaches it once replies exist.
		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(loadMore);

		tv_view = (TextView) findViewById(R.id.tv_view);
		tv_view.setOnClickListener(this);

		imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		gv_support = (GridView) findViewById(R.id.gv_last_support);
		ll_reply = (LinearLayout) findViewById(R.id.ll_reply);

		pb = (ProgressBar) findViewById(R.id.pb_loading);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_content = (ImageView) findViewById(R.id.iv_content);
		tv_content = (IconTextView) findViewById(R.id.tv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_from = (TextView) findViewById(R.id.tv_from);
		tv_location = (TextView) findViewById(R.id.tv_location);
		tv_replyCount = (TextView) findViewById(R.id.tv_reply);
		tv_praiseNum = (TextView) findViewById(R.id.tv_support);
		rl_user = (RelativeLayout) findViewById(R.id.rl_user);
		rl_user.setOnClickListener(this);
		btn_top_left = (Button) findViewById(R.id.btn_top_left);
		btn_top_right = (Button) findViewById(R.id.btn_top_right);
		btn_top_right.setText("删除");
		btn_top_right.setOnClickListener(this);

		btn_reply = (Button) findViewById(R.id.btn_reply);

		btn_copy = (Button) findViewById(R.id.btn_copy);
		btn_support = (Button) findViewById(R.id.btn_support);

		button_face = (Button) findViewById(R.id.button_face);
		btn_submit_im = (Button) findViewById(R.id.btn_submit_im);
		btn_submit_im.setOnClickListener(this);
		fl_btn = (FrameLayout) findViewById(R.id.fl_btn);
		tl_input = (TableLayout) findViewById(R.id.tl_input);

		tv_title = (TextView) findViewById(R.id.ww_top_center);

		btn_top_right.setVisibility(View.GONE);
		btn_top_left.setOnClickListener(this);
		// If dip2px gives 120 and 156 on a 1080-px-wide screen, the grid gets (1080-120)/156 = 6
		// columns after integer division.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		gv_count = (width - ToolUtils.dip2px(this, 40)) / ToolUtils.dip2px(this, 52);
		gv_support.setNumColumns(gv_count);
		gv_support.setOnItemClickListener(this);

		et_content = (EditText) findViewById(R.id.et_content);

		button_face.setOnClickListener(this);
		face_area = (FaceLayout) findViewById(R.id.face_area);
		face_area.setEt_content(et_content);

		id = getIntent().getStringExtra("data");
		pb.setVisibility(View.VISIBLE);
		// Starting pid at the post id makes a plain comment go to the post itself rather than to a
		// reply.
		pid = id;

		btn_reply.setOnClickListener(this);
		btn_copy.setOnClickListener(this);
		btn_support.setOnClickListener(this);

		inflater = LayoutInflater.from(this);

		MyLocation loc = MyLocation.getInstance(this);
		lat = loc.lat;
		lng = loc.lng;
		mpid = loc.mpid;

		// The first load starts only after every view is bound, because onPostExecute writes to
		// all of them.
		GetDataTask task = new GetDataTask();
		task.execute();

	}

	/**
	 * Loads the next page of replies. The offset is the number of replies already held, so after a
	 * first load of 10 the request asks for offset 10 and count 10.
	 */
	class GetReplyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			String json = null;
			// With no post loaded this returns null, and an empty or null response produces the
			// all-loaded toast instead of rows.
			if (curWb != null) {
				List<Weibo> subList = curWb.getSubList();

				json = WeiboContext.getInstance().getWeiboDeatil(UserData.getInstance().token, id, subList.size(), 10);
			}
			return json;
		}

		@Override
		protected void onPostExecute(String json) {
			more.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(json)) {
				try {
					JSONObject resobj = new JSONObject(json);
					int ret = resobj.getInt("ret");
					if (ret == 0) {
						JSONArray replyList = resobj.getJSONObject("data").getJSONArray("replylist");

						List<Weibo> list = Weibo.constructReplyList(replyList);
						if (curWb != null) {
							List<Weibo> subList = curWb.getSubList();
							// The new replies are appended to the model first, so the next page's
							// offset grows, and then they are rendered.
							subList.addAll(list);

							parseReplyList(list);
						}
					}
				} catch (Exception e) {
					Log.e(e.getMessage());
				}
			} else {
				Toast.makeText(WeiBoDetailAct.this, "评论已加载完成", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics resume and pause calls are made in pairs so that each screen session is
		// recorded.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Puts a just-posted top-level comment at the top of both the model list and the reply layout.
	 * The server only returns an id and a timestamp, so the current user's nick and head fill in
	 * the rest of the row.
	 */
	@SuppressLint("InflateParams")
	private void addFirstReply(String id, String content, String time) {
		if (curWb != null) {
			Weibo wb = new Weibo();
			wb.setId(id);
			wb.setContent(content);
			wb.setTimestamp(time);

			LinkedList<Weibo> list = (LinkedList<Weibo>) curWb.getSubList();
			if (list == null) {
				list = new LinkedList<Weibo>();
			}
			list.addFirst(wb);

			View v = inflater.inflate(R.layout.weibo_reply, null);
			// The "layout_" tag lets a later comment on this row find it and nest under it.
			v.setTag("layout_" + id);
			ll_reply.addView(v, 0);
			v.findViewById(R.id.dot_line).setVisibility(View.GONE);
			
			ImageView replyHead = (ImageView) v.findViewById(R.id.reply_head);
			IconTextView tv_reply_ct = (IconTextView) v.findViewById(R.id.tv_reply_ct);
			TextView tv_reply_time = (TextView) v.findViewById(R.id.tv_reply_time);

			TextView tv_reply = (TextView) v.findViewById(R.id.tv_reply);
			// Tagging the reply button with the comment id routes taps on it through onClick's
			// default branch, which makes this comment the target.
			tv_reply.setTag(id);
			tv_reply.setOnClickListener(this);

			String replyHeadUrl = "http://service.example/api" + UserData.getInstance().head;
			FileUtils.setSrc(this, replyHead, replyHeadUrl, R.drawable.imag_icon);
			
			tv_reply_ct.setText(UserData.getInstance().nick + "：" + content);
			// time must be a numeric string, because Long.parseLong throws on anything else.
			tv_reply_time.setText(TimeUtil.converTime(Long.parseLong(time))); // 评论时间
		}
	}

	/**
	 * 添加二级回复
	 * 
	 * @param id
	 * @param content
	 * @param time
	 * @param index
	 */
	@SuppressLint("InflateParams")
	private void addSubReply(String id, String content, String time, int index) {

		// index is the parent row's position in ll_reply. Inserting at index+1 places the new row
		// directly under its parent, above any older sub-replies, indented by 60dp.
		if (curWb != null) {

			View sv = inflater.inflate(R.layout.weibo_reply, null);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = ToolUtils.dip2px(this, 60f);
			sv.setLayoutParams(lp);
			ll_reply.addView(sv, index + 1);// 二级评论

			ImageView subReplyHead = (ImageView) sv.findViewById(R.id.reply_head);
			IconTextView sub_reply_ct = (IconTextView) sv.findViewById(R.id.tv_reply_ct);
			TextView sub_reply_time = (TextView) sv.findViewById(R.id.tv_reply_time);
			TextView sub_reply = (TextView) sv.findViewById(R.id.tv_reply);
			// Second-level rows hide their reply button and get no tag, so they cannot be selected
			// as a target.
			sub_reply.setVisibility(View.GONE);

			String subReplyHeadUrl = "http://service.example/api" + UserData.getInstance().head;
			FileUtils.setSrc(this, subReplyHead, subReplyHeadUrl, R.drawable.imag_icon);

			sub_reply_ct.setText(UserData.getInstance().nick + "：" + content);
			sub_reply_time.setText(TimeUtil.converTime(Long.parseLong(time))); // 评论时间
		}
	}

	/**
	 * Builds a flat layout in which each reply row is followed directly by its indented sub-reply
	 * rows. The footer is taken out before the rows are added and appended again at the end.
	 */
	@SuppressLint("InflateParams")
	private void parseReplyList(List<Weibo> list) {
		ll_reply.removeView(footbarView);
		for (int i = 0; i < list.size(); i++) {
			Weibo subWb = list.get(i);
			View v = inflater.inflate(R.layout.weibo_reply, null);
			ll_reply.addView(v);
			View line=v.findViewById(R.id.dot_line);
			// i counts within this batch only, so the first row of every later page also has its
			// dotted line hidden.
			if(i==0){
				line.setVisibility(View.GONE);
			}
			ImageView replyHead = (ImageView) v.findViewById(R.id.reply_head);

			IconTextView tv_reply_ct = (IconTextView) v.findViewById(R.id.tv_reply_ct);
			TextView tv_reply_time = (TextView) v.findViewById(R.id.tv_reply_time);

			TextView tv_reply = (TextView) v.findViewById(R.id.tv_reply);
			tv_reply.setTag(subWb.getId());
			v.setTag("layout_" + subWb.getId());
			tv_reply.setOnClickListener(this);

			// A relative head path gets the service base prefix, while a value that is already a
			// network URL is used as-is. The same rule applies to sub-replies and the post header.
			String replyHeadUrl = "http://service.example/api" + subWb.getHead();
			if (URLUtil.isNetworkUrl(subWb.getHead())) {
				replyHeadUrl = subWb.getHead();
			}
			FileUtils.setSrc(this, replyHead, replyHeadUrl, R.drawable.imag_icon);

			tv_reply_ct.setText(subWb.getNick() + "：" + subWb.getContent());
			tv_reply_time.setText(TimeUtil.converTime(Long.parseLong(subWb.getTimestamp()))); // 评论时间

			List<Weibo> subList = subWb.getSubList();
			if (subList != null && !subList.isEmpty()) {
				for (int j = 0; j < subList.size(); j++) {
					Weibo subReplyWb = subList.get(j);
					View sv = inflater.inflate(R.layout.weibo_reply, null);

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.leftMargin = ToolUtils.dip2px(this, 60f);
					// The rows are appended in order, so each child comes right after its parent
					// and the footer has already been removed.
					ll_reply.addView(sv, lp);// 二级评论

					ImageView subReplyHead = (ImageView) sv.findViewById(R.id.reply_head);
					IconTextView sub_reply_ct = (IconTextView) sv.findViewById(R.id.tv_reply_ct);

					TextView sub_reply_time = (TextView) sv.findViewById(R.id.tv_reply_time);
					TextView sub_reply = (TextView) sv.findViewById(R.id.tv_reply);
					sub_reply.setVisibility(View.GONE);

					String subReplyHeadUrl = "http://service.example/api" + subReplyWb.getHead();
					if (URLUtil.isNetworkUrl(subReplyWb.getHead())) {
						subReplyHeadUrl = subReplyWb.getHead();
					}
					FileUtils.setSrc(this, subReplyHead, subReplyHeadUrl, R.drawable.imag_icon);

					sub_reply_ct.setText(subReplyWb.getNick() + "：" + subReplyWb.getContent());
					sub_reply_time.setText(TimeUtil.converTime(Long.parseLong(subReplyWb.getTimestamp()))); // 评论时间
				}
			}
		}
		ll_reply.addView(footbarView);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		// Named buttons are dispatched by view id. Every other clicked view, including reply
		// buttons created at runtime, falls into the default branch.
		int viewId = v.getId();

		switch (viewId) {
		case R.id.button_face:

			int isVisible = face_area.getVisibility();
			if (isVisible == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				// The soft keyboard is hidden before the emoji panel opens, so the two do not
				// stack.
				if (imm.isActive())
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				face_area.setVisibility(View.VISIBLE);
			}

			break;
		case R.id.btn_submit_im:

			content = et_content.getText().toString();
			// Only comments need text; a forward may be sent empty.
			if (type == 1 && TextUtils.isEmpty(content))
				break;
			dialog = ProgressDialog.show(this, null, "正在发表...");
			PutDataTask ptask = new PutDataTask();
			// pid goes in as the target: the post id, or the selected reply's id.
			ptask.execute(pid);

			break;

		case R.id.btn_reply:

			type = 1;
			fl_btn.setVisibility(View.GONE);
			tl_input.setVisibility(View.VISIBLE);
			et_content.setFocusable(true);
			et_content.requestFocus();

			break;

		case R.id.rl_user:

			if (curWb != null) {
				Intent it = new Intent(this, UserAct.class);
				it.putExtra("uid", curWb.getUid());
				startActivity(it);
			}

			break;

		case R.id.tv_view:
			Intent tvIt = new Intent(this, PraiseListAct.class);
			tvIt.putExtra("data", this.id);
			startActivity(tvIt);
			break;

		case R.id.btn_support:

			// Praise runs without a dialog and targets pid, which may be a selected reply rather
			// than the post.
			type = 3;
			PutDataTask stask = new PutDataTask();
			stask.execute(pid);
			break;

		case R.id.btn_copy:
			type = 2;
			fl_btn.setVisibility(View.GONE);
			tl_input.setVisibility(View.VISIBLE);
			et_content.setFocusable(true);
			et_content.requestFocus();

			break;

		case R.id.btn_top_left:

			finish();
			break;

		case R.id.btn_top_right:

			DelTask task = new DelTask();
			task.execute(curWb.getId());
			break;

		case R.id.iv_content:

			// The tag holds the large-image URL that GetDataTask set.
			String url = (String) v.getTag();

			Intent bIt = new Intent(this, MyView.class);
			Bundle b = new Bundle();
			b.putString("url", url);
			bIt.putExtras(b);
			startActivity(bIt);

			break;
		default: // 回复某条评论

			String id = (String) v.getTag();
			// Only views tagged with a non-empty String id act here. The tapped button turns green
			// and the button of the previous pid turns grey.
			if (!TextUtils.isEmpty(id) && v instanceof TextView) {

				TextView tv = (TextView) v;
				tv.setTextColor(Color.parseColor("#20850a")); // 选中颜色
				TextView lastTv = (TextView) ll_reply.findViewWithTag(pid);
				if (lastTv != null) {
					lastTv.setTextColor(Color.parseColor("#c3c3c3"));
				}

				pid = id;
				Log.e("pid:" + pid);

				fl_btn.setVisibility(View.GONE);
				tl_input.setVisibility(View.VISIBLE);
				et_content.setFocusable(true);
				et_content.requestFocus();
			}

			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back while the input bar is open closes the bar and the emoji panel and resets the
		// target to the post. The event is consumed, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && tl_input.getVisibility() == View.VISIBLE) {
			pid = id;
			fl_btn.setVisibility(View.VISIBLE);
			tl_input.setVisibility(View.GONE);
			face_area.setVisibility(View.GONE);
			return (b = true);
		} else {
			b = super.onKeyDown(keyCode, event);
		}

		return b;
	}

	/**
	 * Deletes the post whose id is passed in. On ret 0 it sends the broadcast so that listeners
	 * can refresh, then closes. A response that does not parse only prints a stack trace, and an
	 * empty one does nothing.
	 */
	class DelTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			return WeiboContext.getInstance().delWeibo(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int ret = obj.getInt("ret");

					if (ret == 0) {
						Toast.makeText(WeiBoDetailAct.this, "删除成功", Toast.LENGTH_SHORT).show();
						Intent it = new Intent();
						it.setAction("com.elvator.haoyoujie.content.TFriendWeibo");
						sendBroadcast(it);

						finish();
					} else {
						Toast.makeText(WeiBoDetailAct.this, "删除失败", Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * params[0] is the target id. type 1 posts a comment with location, 2 forwards and 3 praises;
	 * any other value returns null and leaves nothing to show.
	 */
	class PutDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			if (type == 1) { // 评论
				s = WeiboContext.getInstance().reply(params[0], content, lng, lat, mpid);
			} else if (type == 2) { // 转发
				s = WeiboContext.getInstance().weibo_re_add(UserData.getInstance().token, content, params[0], mpid,
						null, null);
			} else if (type == 3) { // 赞
				s = WeiboContext.getInstance().weibo_praise(UserData.getInstance().token, params[0]);
			}

			return s;
		}

		@Override
		protected void onPostExecute(String result) {

			if (dialog != null) {
				dialog.dismiss();
			}

			if (!TextUtils.isEmpty(result)) {
				try {
					JSONObject obj = new JSONObject(result);
					int ret = obj.getInt("ret");

					if (ret == 0) {
						if (type == 3) {
							// A successful praise reloads the whole detail so the counts and the
							// praise grid refresh. This rebuilds curWb, and replies loaded through
							// load-more are dropped.
							pb.setVisibility(View.VISIBLE); // 显示进度条
							GetDataTask task = new GetDataTask();
							task.execute();
							Toast.makeText(WeiBoDetailAct.this, "赞成功", Toast.LENGTH_SHORT).show();
						} else {
							if (type == 2) {
								Intent it = new Intent();
								it.setAction("com.elvator.haoyoujie.content.TFriendWeibo");
								sendBroadcast(it);
							} else if (type == 1) { // 评论
								JSONObject wbObj = obj.getJSONObject("data");
								// Placement of a new comment: if a row tagged "layout_"+pid
								// exists, a reply was targeted and the new row nests under it;
								// otherwise it goes to the top. For example, a target row at child
								// index 3 puts the new row at 4.
								View v = ll_reply.findViewWithTag("layout_" + pid);
								if (v == null) {
									// The text shown is read from et_content when the task
									// completes, not from the content field that was sent.
									addFirstReply(wbObj.getString("id"), et_content.getText().toString(),
											wbObj.getString("timestamp"));
								} else {
									int index = ll_reply.indexOfChild(v);
									addSubReply(wbObj.getString("id"), et_content.getText().toString(),
											wbObj.getString("timestamp"), index);
								}
							}

							// After a comment or forward the input is cleared, the target returns
							// to the post, the button bar comes back, and the keyboard and emoji
							// panel are hidden.
							et_content.setText("");
							pid = id;
							fl_btn.setVisibility(View.VISIBLE);
							tl_input.setVisibility(View.GONE);
							face_area.setVisibility(View.GONE);
							if (imm.isActive())
								imm.hideSoftInputFromWindow(et_content.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);

							Toast.makeText(WeiBoDetailAct.this, type == 1 ? "评论成功" : "转发成功", Toast.LENGTH_SHORT).show();
						}

					} else {
						// Any non-zero ret on praise is shown as already praised.
						if (type == 3) {
							Toast.makeText(WeiBoDetailAct.this, "你已经赞过", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(WeiBoDetailAct.this, type == 1 ? "评论失败" : "转发失败", Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}
			}

		}

	}

	/**
	 * Requests the first gv_count praisers, then the post with its replies from offset 0 and count
	 * 10. The detail request runs only when the praise response is non-empty; otherwise null comes
	 * back and only the spinner is hidden.
	 */
	class GetDataTask extends AsyncTask<Void, Void, Weibo> {

		@Override
		protected Weibo doInBackground(Void... params) {
			String str = WeiboContext.getInstance().getPraiseList(id, 0, gv_count);
			if (!TextUtils.isEmpty(str)) {
				try {
					JSONObject obj = new JSONObject(str);
					int ret = obj.getInt("ret");
					if (ret == 0) {
						JSONArray arr = obj.getJSONArray("data");
						if (arr != null && arr.length() > 0) {
							// A new list replaces the old one only when the array has items, so an
							// empty answer keeps the previous praisers.
							praiseList = new ArrayList<JSONObject>();
							for (int i = 0; i < arr.length(); i++) {
								praiseList.add(arr.optJSONObject(i));
							}
						}
					}
				} catch (JSONException e) {
					Log.e(e.getMessage());
				}

				String json = WeiboContext.getInstance().getWeiboDeatil(UserData.getInstance().token, id, 0, 10);
				if (!TextUtils.isEmpty(json)) {
					try {
						JSONObject resobj = new JSONObject(json);
						int ret = resobj.getInt("ret");
						if (ret == 0) {
							JSONObject data = resobj.getJSONObject("data");
							// curWb is replaced as a whole, so any earlier sub-list and its paging
							// offset start over.
							curWb = new Weibo(data);
							return curWb;
						}
					} catch (Exception e) {
						Log.e(e.getMessage());
					}
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(Weibo wb) {
			pb.setVisibility(View.GONE); // 隐藏进度条
			if (praiseList != null && !praiseList.isEmpty()) {
				praiseAdapter = new ImgAdapter(praiseList, WeiBoDetailAct.this, gv_support);
				gv_support.setAdapter(praiseAdapter);
			}
			if (wb != null) {

				String headUrl = "http://service.example/api" + wb.getHead();
				if (URLUtil.isNetworkUrl(wb.getHead())) {
					headUrl = wb.getHead();
				}
				FileUtils.setSrc(WeiBoDetailAct.this, iv_head, headUrl, R.drawable.imag_icon);

				// The delete button is shown only when the signed-in uid equals the author's uid.
				if (UserData.getInstance().uid.equals(wb.getUid())) {
					btn_top_right.setVisibility(View.VISIBLE);
				}

				tv_nick.setText(wb.getNick());
				tv_time.setText(TimeUtil.converTime(Long.parseLong(wb.getTimestamp())));
				tv_content.setText(wb.getContent());
				tv_from.setText(wb.getFrom());

				// hide equal to 0 shows the location, and any other value hides it.
				if (wb.getHide() == 0) {
					tv_location.setVisibility(View.VISIBLE); // 显示
				} else {
					tv_location.setVisibility(View.GONE); // 不显示
				}

				tv_location.setText(wb.getLocation());
				tv_replyCount.setText("评论（" + wb.getReplyCount() + "）");
				tv_praiseNum.setText("赞（" + wb.getPraiseNum() + "）");
				tv_title.setText(wb.getNick() + "的动态");

				if (!TextUtils.isEmpty(wb.getImage())) {
					iv_content.setVisibility(View.VISIBLE);

					// The thumbnail and the large image use different size path segments on the
					// same image name. A full network URL is used unchanged for both.
					String cUrl = "http://service.example/api/460/" + wb.getImage();
					if (URLUtil.isNetworkUrl(wb.getImage())) {
						cUrl = wb.getImage();
					}
					FileUtils.setSrc(WeiBoDetailAct.this, iv_content, cUrl, R.drawable.image_default);

					String bigUrl = "http://service.example/api/2000/" + wb.getImage();
					if (URLUtil.isNetworkUrl(wb.getImage())) {
						bigUrl = wb.getImage();
					}
					iv_content.setTag(bigUrl);
					iv_content.setOnClickListener(WeiBoDetailAct.this);
				}

				List<Weibo> list = wb.getSubList();
				// The reply layout is cleared only when replies came back, and removeAllViews also
				// drops the footer, which parseReplyList adds again. With no replies the old rows
				// stay and the footer is never attached.
				if (list != null && !list.isEmpty()) {
					ll_reply.removeAllViews();
					parseReplyList(list);
				}
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		try {
			// pos indexes praiseList in the order the adapter received it. The praiser's uid opens
			// that user's profile.
			String uid = praiseList.get(pos).getString("uid");

			Intent it = new Intent(this, UserAct.class);
			it.putExtra("uid", uid);
			startActivity(it);
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}

	}

}

/*
 * Shows the details of one activity passed in as a JSON extra, and lets the user sign up or
 * withdraw, browse its pictures, read paged comments and post comments or nested replies. onCreate
 * fills the header from the extra and then starts a chain of background tasks: HasJoinTask sets
 * the sign-up button, then GetFunPicUrl builds the picture pager, then GetEventLyList loads the
 * first page of comments. Click handlers and ReplyTask share state through fields: e_id, isJoin,
 * pageinfo and pageflag for paging, and re_id and rePos for the comment being answered. Activities
 * whose host gid is "4" only show a toast and get no click listeners.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.adapter.FunctionLyAdapter;
import com.elvator.haoyoujie.content.TSysMess;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.ReReply;
import com.elvator.haoyoujie.json.bean.Reply;
import com.elvator.haoyoujie.widget.FaceLayout;
import com.elvator.haoyoujie.widget.IconTextView;
import com.elvator.haoyoujie.widget.NoScrollListview;
import com.elvator.haoyoujie.widget.PagerScrollView;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.TextUtil;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情  推荐
 * 
 */

public class Fun_Tj_Detail extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {
	View view_top;
	Button btn_left, btn_right, button_face, btn_pl, btn_share,
			btn_lookperson, btn_submit_im;
	TextView tv_title, tv_addr, tv_time, tv_etime, text_center, tv_maxjoin,
			tv_replytj;
	IconTextView tv_content;
	ProgressBar load;
	/**
	 * isEnd is true when the activity's statusCode is anything other than 1; isMyCreate is true
	 * when the host uid equals the logged-in user's uid. Either one hides the sign-up button.
	 */
	boolean isEnd, isMyCreate;
	FunctionLyAdapter lyad;
	/**
	 * Whether the current user has signed up, first set by HasJoinTask and flipped by
	 * JoinOrCancleFunTask after each successful request.
	 */
	boolean isJoin;
	NoScrollListview LyList;
	String e_id;// 活动id
	String title;// 活动标题
	String use_id;// 发起人ID
	View footbarView;// 底部行
	View more;// 更多一行
	/**
	 * Total comment count reported by the server; a page result is compared against it to decide
	 * whether the "more" footer stays.
	 */
	int totalnum;
	String pageinfo = "0";// 默认第一页
	String pageflag = "0";// 默认首次访问
	/**
	 * Top-level comments shown in LyList; the first page replaces it, later pages are appended,
	 * and a new comment is inserted at index 0.
	 */
	ArrayList<Reply> list_reply;
	FrameLayout fl_btn;
	TableLayout tl_input;
	EditText et_content;
	PagerScrollView sv_fun;
	FaceLayout face_area;
	ProgressDialog pd;
	/**
	 * context holds the text being submitted and re_id the id of the comment being answered. A
	 * null re_id means a new top-level comment.
	 */
	String context, re_id, addr;
	/** InputMethodManager管理输入法 **/
	InputMethodManager imm;
	/** 被点击要回复的项位置 **/
	int rePos;
	String gid;// 活动类型

	String fun_pic;// 活动首页图url
	BitmapDrawable expressDraw, expOverDraw;
	/**
	 * Shown sign-up count, taken from the "joins" field (0 if absent) and moved up or down by one
	 * after each successful join or cancel.
	 */
	private int joinsnum;
	// 表情名集合
	private Set<String> set;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before setContentView, or Android throws.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.functiondetail2);
		// 缓存表情名集合
		set = TextUtil.faceNameToDrawableId.keySet();
		// setView must run before setContent, which writes into the views it looks up, and
		// setContent must run before the gid check, because gid is only assigned there.
		setView();
		setContent();
		// 被屏蔽的活动不设置事件监听
		if (!gid.equals("4")) {
			setListener();
		}
		// Starts empty so the field is non-null until the first comment page replaces it.
		list_reply = new ArrayList<Reply>();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The progress bar stays visible until GetEventLyList finishes, at the end of the
		// HasJoinTask → GetFunPicUrl → GetEventLyList chain.
		load.setVisibility(View.VISIBLE);
		// 获取是否已报名 回复
		new HasJoinTask().execute(e_id);
	}

	@Override
	protected void setView() {
		view_top = (View) findViewById(R.id.funDetailtj_top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		load = (ProgressBar) findViewById(R.id.fun_loading);
		tv_title = (TextView) findViewById(R.id.tv_titletj);
		tv_content = (IconTextView) findViewById(R.id.tv_contenttj);
		tv_time = (TextView) findViewById(R.id.tv_timetj);
		tv_etime = (TextView) findViewById(R.id.tv_etimetj);
		tv_addr = (TextView) findViewById(R.id.tv_addresstj);
		btn_lookperson = (Button) findViewById(R.id.btn_lookpersontj);
		tv_maxjoin = (TextView) findViewById(R.id.maxjoin);
		tv_replytj = (TextView) findViewById(R.id.tv_replytj);
		btn_pl = (Button) findViewById(R.id.btn_pl);
		btn_share = (Button) findViewById(R.id.btn_share);
		LyList = (NoScrollListview) findViewById(R.id.list_replytj);
		// The footer is inflated without a parent and given no id, so its clicks arrive in onClick
		// with id -1 (View.NO_ID). The inner refPb view is the loading row toggled by paging.
		footbarView = LayoutInflater.from(this)
				.inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		fl_btn = (FrameLayout) findViewById(R.id.fl_btn);
		tl_input = (TableLayout) findViewById(R.id.tl_input);
		et_content = (EditText) findViewById(R.id.et_content);
		button_face = (Button) findViewById(R.id.button_face);
		btn_submit_im = (Button) findViewById(R.id.btn_submit_im);
		sv_fun = (PagerScrollView) findViewById(R.id.sv_funtj);
		face_area = (FaceLayout) findViewById(R.id.face_area);
		face_area.setEt_content(et_content);
		// One shared dialog is shown before the join and reply requests and dismissed in their
		// onPostExecute.
		pd = new ProgressDialog(this);
		pd.setMessage("请稍候…");
		// 初始化图片轮播
		viewPager = (ViewPager) findViewById(R.id.imagePages);
		group = (ViewGroup) findViewById(R.id.bot_pages);
	}

	@Override
	protected void setContent() {
		// 设置more不可见
		more.setVisibility(View.GONE);
		try {
			JSONObject obj = new JSONObject(getIntent().getStringExtra(
					"funDetail"));
			JSONObject host = obj.getJSONObject("host");
			gid = host.getString("gid");
			// gid标示活动类型 4为已屏蔽
			if (!gid.equals("4")) {
				use_id = host.getString("uid");
				e_id = obj.getString("id");
				// Example: statusCode 1 gives isEnd false; 0 or 2 gives isEnd true.
				isEnd = obj.getInt("statusCode") == 1 ? false : true;
				isMyCreate = use_id.equals(UserData.getInstance().uid) ? true
						: false;
				if (isEnd) {
					btn_right.setVisibility(View.GONE);
				} else {
					if (isMyCreate) {
						btn_right.setVisibility(View.GONE);
					} else {
						btn_right.setVisibility(View.VISIBLE);
					}
				}
				text_center.setText("活动详情");
				title = obj.getString("title");
				tv_title.setText(obj.getString("title"));
				// The message is decoded, stripped of HTML, then every occurrence of each known
				// face name gets a space after it before the text goes to the IconTextView.
				String content = StringUtil.stripHtml(StringUtil.decode(obj
						.getString("message")));
				for (String face : set) {
					content = content.replace(face, face + " ");
				}
				tv_content.setText(content);
				tv_time.setText(obj.getString("sdate"));
				tv_etime.setText(obj.getString("edate"));
				addr = obj.getString("addr");
				tv_addr.setText(addr);
				String maxjoins = obj.getString("maxjoins");
				// A limit of "0" is shown as unlimited ("不限"); any other value gets a person
				// suffix, e.g. "20" becomes "20人".
				if (maxjoins.equals("0"))
					maxjoins = "不限";
				else {
					maxjoins = maxjoins + "人";
				}
				tv_maxjoin.setText(maxjoins);
				joinsnum = obj.optInt("joins", 0);
				btn_lookperson.setText("查看(" + joinsnum + ")");
				// fun_pic becomes the first page of the picture pager, and setView(String) checks
				// it to pick between a network image and the placeholder.
				fun_pic = obj.getString("pic");
			} else {
				Toast.makeText(this, "抱歉,该活动已经被屏蔽", 2000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		// The analytics agent is notified on resume and pause so it can measure time spent in this
		// screen.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	/**
	 * Only called for activities that are not blocked, so on a blocked activity no button or
	 * footer reacts.
	 */
	@Override
	protected void setListener() {
		btn_lookperson.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		footbarView.setOnClickListener(this);
		btn_pl.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		button_face.setOnClickListener(this);
		btn_submit_im.setOnClickListener(this);
		viewPager.setOnPageChangeListener(this);
		// Tapping the input while the face panel is open closes the panel and toggles the soft
		// keyboard. Returning false lets the EditText still handle the touch and take focus.
		et_content.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int visible = face_area.getVisibility();
					if (visible == View.VISIBLE) {
						face_area.setVisibility(View.GONE);
						if (imm.isActive()) {
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
				}
				return false;
			}
		});
		// Any touch-down on the scroll view closes the face panel. It returns false so scrolling
		// is unaffected.
		sv_fun.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					int visible = face_area.getVisibility();
					if (visible == View.VISIBLE) {
						face_area.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
	}

	/**
	 * 设置一个页面view，传入的是图片的url后缀
	 */
	public View setView(String imgurl) {
		// Builds one pager page: the image suffix is appended to a fixed base address and loaded
		// with pic_bg as placeholder. When the activity has no main picture, every page shows
		// pic_bg.
		View view = LayoutInflater.from(this).inflate(R.layout.kong, null);
		ImageView ivPic = (ImageView) view.findViewById(R.id.fun_tj_image);
		try {
			if (!fun_pic.equals("")) {
				FileUtils.setNoRoundSrc(this, ivPic,
						"http://open.sample-host.example/api/460"
								+ imgurl,R.drawable.pic_bg);
			} else {
				ivPic.setImageResource(R.drawable.pic_bg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the comment input is open only closes the input and face panel, clears re_id
		// so the next comment is top-level, and consumes the key. Otherwise the default back
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& tl_input.getVisibility() == View.VISIBLE) {
			re_id = null;
			fl_btn.setVisibility(View.VISIBLE);
			tl_input.setVisibility(View.GONE);
			face_area.setVisibility(View.GONE);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch (v.getId()) {
		// The footer view has no id, so this case handles "more comments": pageflag "1" makes
		// GetEventLyList append, using the pageinfo cursor saved from the previous page.
		case -1:
			more.setVisibility(View.VISIBLE);
			pageflag = "1";// 标示翻页
			// 更多评论
			new GetEventLyList().execute(pageinfo, pageflag, e_id);
			break;
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_top_right:
			// The button is already hidden for the creator; this check also blocks the request if
			// the click still arrives.
			if (!isMyCreate) {
				pd.show();
				new JoinOrCancleFunTask().execute();
			}
			break;
		case R.id.btn_lookpersontj:
			it.setClass(this, FunctionPersoned.class);
			it.putExtra("eid", e_id);
			startActivity(it);
			break;
		case R.id.btn_pl:
			// Clearing re_id makes the comment button always start a top-level comment, even if a
			// reply target was picked before.
			re_id = null;
			fl_btn.setVisibility(View.GONE);
			tl_input.setVisibility(View.VISIBLE);
			et_content.setFocusable(true);
			et_content.requestFocus();
			break;
		case R.id.btn_share:
			it.setClass(this, Fun_ShareAct.class);
			it.putExtra("title", title);
			it.putExtra("eid", e_id);
			it.putExtra("funPic", fun_pic);
			startActivity(it);
			break;
		case R.id.button_face:
			int isVisible = face_area.getVisibility();
			if (isVisible == View.VISIBLE) {
				face_area.setVisibility(View.GONE);
			} else {
				// The keyboard is hidden before the face panel opens, so the two don't overlap.
				// getCurrentFocus must be non-null here.
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_area.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.btn_submit_im:
			context = et_content.getText().toString();
			// Empty text is ignored with no feedback; otherwise the dialog shows and ReplyTask
			// posts the text together with re_id.
			if (!TextUtils.isEmpty(context)) {
				pd.show();
				new ReplyTask().execute();
			}
			break;
		default:
			Log.e(String.valueOf(v.getId()));
			break;
		}
	}

	// 图片轮播
	private ViewPager viewPager;
	/**
	 * One page view per picture URL, built in GetFunPicUrl; MyPageAdapter reads it by position.
	 */
	private ArrayList<View> pageViews;
	private ImageView imageView;
	/**
	 * Indicator dots, one per page, kept in the same order as pageViews.
	 */
	private ImageView[] imageViews;
	// 包裹滑动图片
	private ViewGroup group;
	// 当前页
	int curPage = 0;

	/**
	 * Serves the prebuilt views in pageViews, adding and removing them from the ViewPager by
	 * position. Returning POSITION_NONE makes the pager rebuild every page whenever the adapter is
	 * notified of a change.
	 */
	public class MyPageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {

			((ViewPager) container).removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Example with four pages and position 2: dot 2 turns green and dots 0, 1 and 3 turn grey.
	 */
	@Override
	public void onPageSelected(int position) {

		// 改变当前页的指示点
		imageViews[position].setImageResource(R.drawable.view_page_green);
		for (int i = 0; i < imageViews.length; i++) {
			if (position != i) {
				imageViews[i].setImageResource(R.drawable.view_page_hui);
			}
		}
	}

	/**
	 * 获取活动图片URL
	 * 
	 */
	class GetFunPicUrl extends AsyncTask<String, Void, ArrayList<String>> {
		@Override
		protected ArrayList<String> doInBackground(String... arg0) {
			// The activity's own picture always comes first, and each "pic" in the response "data"
			// array follows. If parsing fails, the list still holds that one picture, so the pager
			// is never empty.
			String res = WeiboContext
					.getInstance()
					.GetFunPicUrl(
							e_id
									);
			ArrayList<String> imgUrls = new ArrayList<String>();
			imgUrls.add(fun_pic);
			try {
				JSONObject obj = new JSONObject(res);
				JSONArray data = obj.getJSONArray("data");
				int size = data.length();
				for (int i = 0; i < size; i++) {
					JSONObject item = data.getJSONObject(i);
					imgUrls.add(item.getString("pic"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return imgUrls;
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// One dot and one page are created per URL; the first dot starts green to match page
			// 0.
			imageViews = new ImageView[result.size()];
			pageViews = new ArrayList<View>();

			for (int i = 0; i < result.size(); i++) {
				imageView = new ImageView(Fun_Tj_Detail.this);
				imageView.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
				imageView.setPadding(6, 6, 6, 6);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				imageViews[i] = imageView;
				if (i == 0) {
					imageViews[i].setImageResource(R.drawable.view_page_green);
				} else {
					imageViews[i].setImageResource(R.drawable.view_page_hui);
				}
				group.addView(imageViews[i]);
				pageViews.add(setView(result.get(i)));
				viewPager.setAdapter(new MyPageAdapter());
			}

			// A single picture needs no indicator, so the dot row is hidden.
			if (result.size() == 1) {
				group.setVisibility(View.GONE);
			}

			// 获取活动回复
			new GetEventLyList().execute(pageinfo, pageflag, e_id);
		}
	}

	class GetEventLyList extends AsyncTask<String, Void, ArrayList<Reply>> {
		@Override
		protected ArrayList<Reply> doInBackground(String... param) {
			String res = "";
			JSONObject json;
			JSONArray arr;// 评论数组
			ArrayList<Reply> list_ly = new ArrayList<Reply>();
			res = WeiboContext.getInstance().GetEventLyList(param[0], param[1],
					param[2], UserData.getInstance().token);
			try {
				json = new JSONObject(res);
				totalnum = json.getJSONObject("data").getInt("totalnum");
				pageinfo = json.getJSONObject("data").getString("pageinfo");
				arr = json.getJSONObject("data").getJSONArray("info");
				// Each entry of "info" becomes a Reply. On any parse error the comments parsed so
				// far are returned, so the UI still updates.
				if (arr != null && arr.length() > 0) {
					int lenth = arr.length();
					for (int i = 0; i < lenth; i++) {
						list_ly.add(new Reply(arr.optJSONObject(i)));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list_ly;
		}

		@Override
		protected void onPostExecute(ArrayList<Reply> result) {
			load.setVisibility(View.GONE);
			// pageflag "0" means the first load: replace the list, build the adapter and wire
			// reply selection. Any other value appends a further page.
			if (pageflag.equals("0")) {
				list_reply = result;
				lyad = new FunctionLyAdapter(Fun_Tj_Detail.this, list_reply,
						Fun_Tj_Detail.this);
				// When a comment row reports a check, its position and id are stored, so ReplyTask
				// posts a nested reply under that comment and inserts the result there.
				TSysMess.SysMessCallback replyCallback = new TSysMess.SysMessCallback() {
					@Override
					public void onCheck(boolean isChecked, int pos) {

						if (isChecked) {
							Log.e("TJD:" + pos);
							rePos = pos;
							list_reply.get(pos).setRe(isChecked);
							re_id = list_reply.get(pos).getId();
							fl_btn.setVisibility(View.GONE);
							tl_input.setVisibility(View.VISIBLE);
							et_content.setFocusable(true);
							et_content.requestFocus();
						}
					}
				};
				lyad.setReplyCallback(replyCallback);

				// The footer is always removed first so it is never added twice. Example: totalnum
				// 25 with 10 loaded keeps the footer; 25 of 25 drops it.
				if (totalnum == lyad.getCount()) {
					LyList.removeFooterView(footbarView);
				} else {
					LyList.removeFooterView(footbarView);
					LyList.addFooterView(footbarView);
				}

				LyList.setAdapter(lyad);
				// After the first load the page scrolls back to the top, so the header stays in
				// view.
				sv_fun.scrollTo(0, 0);
				tv_replytj.setText("评论（" + totalnum + "）");
				// 更多评论
			} else {
				tv_replytj.setText("评论（" + totalnum + "）");

				more.setVisibility(View.GONE);
				list_reply.addAll(result);
				lyad.notifyDataSetChanged();
				// The list is a non-scrolling view inside a scroll view; its views are cleared and
				// the adapter reset so it lays out at the new length.
				LyList.removeAllViews();
				LyList.setAdapter(lyad);

				if (totalnum == lyad.getCount()) {
					LyList.removeFooterView(footbarView);
				} else {
					LyList.removeFooterView(footbarView);
					LyList.addFooterView(footbarView);
				}

			}
		}
	}

	/**
	 * 报名取消报名
	 *
	 */
	class JoinOrCancleFunTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... arg0) {
			String res = "";
			// isJoin decides which request is sent: cancel when already signed up, join otherwise.
			if (isJoin) {// 已报名
				res = WeiboContext.getInstance().CancelJoinFuncion(
						UserData.getInstance().token, e_id);
			} else {
				res = WeiboContext.getInstance().JoinFuncion(
						UserData.getInstance().token, e_id);
			}

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					String errcode = obj.getString("errcode");
					String msg = obj.getString("msg");
					// Only errcode "0" counts as success. The state is then flipped, the count
					// moves by one, the button label changes, and a broadcast is sent so other
					// screens can refresh.
					if (errcode.equals("0")) {
						Toast.makeText(Fun_Tj_Detail.this, "操作成功", 1000).show();
						Intent it = new Intent();
						it.setAction("android.zuji.haoyouji.FUN");
						sendBroadcast(it);
						// 报名取消报名
						isJoin = !isJoin;
						if (isJoin) {
							joinsnum += 1;
							btn_lookperson.setText("查看(" + joinsnum + ")");
							btn_right.setText("退出");
						} else {
							btn_right.setText("报名");
							joinsnum -= 1;
							btn_lookperson.setText("查看(" + joinsnum + ")");
						}
					} else {
						Toast.makeText(Fun_Tj_Detail.this, "操作失败:" + msg, 1000)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Toast.makeText(Fun_Tj_Detail.this, "操作失败,请稍候再试", 1000).show();
			}
		}
	}

	/**
	 * 获取是否报名回复
	 * 
	 */
	class HasJoinTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... param) {
			String res = WeiboContext.getInstance().HasJoined(
					UserData.getInstance().token, param[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				// A missing "joined" flag counts as not signed up. If parsing throws, isJoin keeps
				// its default false.
				isJoin = obj.getJSONObject("data").optBoolean("joined", false);
				if (isJoin) {
					btn_right.setText("退出");
				} else {
					btn_right.setText("报名");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取活动图片
			new GetFunPicUrl().execute();
		}
	}

	/**
	 * 评论活动
	 * 
	 */

	class ReplyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			// The comment is sent with the current location id and coordinates from MyLocation,
			// and with re_id, which is null for a top-level comment.
			MyLocation loc = MyLocation.getInstance(Fun_Tj_Detail.this);
			String res =WeiboContext.getInstance().addFunctionLy(UserData.getInstance().token, context, e_id, loc.mpid, String.valueOf(loc.lng), String.valueOf(loc.lat), re_id);

			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if (!TextUtils.isEmpty(result)) {
				JSONObject obj;
				try {
					obj = new JSONObject(result);
					int errcode = obj.getInt("errcode");
					String msg = obj.getString("msg");
					if (errcode == 0) {
						// The new item is built locally from the returned id and timestamp plus
						// the current user's data, instead of reloading the list.
						if (re_id != null) {
							JSONObject date = obj.getJSONObject("data");
							ReReply reRe =new ReReply(date.getString("id"), context, 0, UserData.getInstance().nick, UserData.getInstance().uid, UserData.getInstance().head, date.getLong("Timestamp"));

							List<ReReply> list = list_reply.get(rePos).getReReplyList();
							// The first nested reply sets the parent's count to 1 and is appended;
							// later ones go to the front of the list, so the newest is shown
							// first.
							if (list.size() == 0) {
								list_reply.get(rePos).setMcount(1);
								list.add(reRe);
							} else {
								list.add(0, reRe);
							}
							// 更新数据
							lyad.notifyDataSetChanged();
							LyList.removeAllViews();
							LyList.setAdapter(lyad);
						} else {
							JSONObject date = obj.getJSONObject("data");
							Reply newRe = new Reply();
							newRe.setTimestamp(date.getLong("Timestamp"));
							newRe.setId(date.getString("id"));
							newRe.setHead(UserData.getInstance().head);
							newRe.setMcount(0);
							newRe.setNick(UserData.getInstance().nick);
							newRe.setOrigtext(context);
							List<ReReply> reReplyList = new ArrayList<ReReply>();
							newRe.setReReplyList(reReplyList);
							newRe.setUid(UserData.getInstance().uid);
							// A new top-level comment goes to index 0, so it shows first. totalnum
							// and the count header are not changed.
							list_reply.add(0, newRe);

							// 更新数据
							lyad.notifyDataSetChanged();
							LyList.removeAllViews();
							LyList.setAdapter(lyad);
						}

						// The input is cleared only on success, so failed text can be retried.
						// re_id is kept and the input stays open.
						et_content.getText().clear();
						if (face_area.getVisibility() == View.VISIBLE) {
							face_area.setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(Fun_Tj_Detail.this, "评论失败：" + msg, 1000)
								.show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}

/*
 * An Android screen that shows one event, passed in as JSON in the "funDetail" intent extra,
 * together with its host, its comment thread and the actions a user can take on it. onCreate runs
 * setView to bind widgets, then setContent to parse the JSON into fields and views, and only then
 * setListener, since setContent is where gid is set. It then starts HasJoinTask, whose
 * onPostExecute labels the top-right button and chains into GetEventLyList for the first page of
 * comments. Paging state is shared through pageinfo and pageflag, and the target of a reply
 * through re_id and rePos. isJoin and joinsnum are updated locally by JoinOrCancleFunTask.
 */
package com.elvator.haoyoujie.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
 * Implements OnClickListener so one onClick can dispatch on view id for every widget registered in
 * setListener.
 */
public class Fun_Detail extends BaseActivity implements View.OnClickListener{
	
	View view_top;//顶部
	Button btn_left;
	Button btn_right;
	TextView text_center;

	ProgressBar load;

    FrameLayout fl_btn;//评论,分享
    ScrollView sv_fun;//整个界面
    
    EditText et_content;
    TableLayout tl_input;
    Button button_face;
    Button btn_submit_im;
    FaceLayout face_lay;//表情容器
    
	InputMethodManager imm;//软keyboard管理器
    
    RelativeLayout rl_top;//头像部份
    ImageView iv_icon;//头像
    TextView tv_nick;//昵称
    TextView tv_age;//岁数
    ImageView iv_sex;//性别图片
    TextView tv_title;//标题
    IconTextView tv_content;//内容
    ImageView iv_content;//内容图片
    TextView tv_time;//举行时间
    TextView tv_addr;//举行地址
    Button btn_lookperson;//查看报名的人
    Button btn_addr;//查看地址
    Button btn_pl;//评论
    Button btn_share;//分享
    Button btn_editOrreport;//编辑或者举报
    
    NoScrollListview LyList;
    FunctionLyAdapter lyad;
    
    View footbarView;//加载更多的脚
    View more;//正在加载的view
    
    String addr;
    String stime;
    String etime;
    String mess;
    String lat;
    String lng;
    /**
     * Host group value; "4" marks a blocked event, in which case setContent fills nothing and
     * onCreate skips setListener, leaving every button inert.
     */
    String gid;
    
    boolean isJoin;//是否已報
    
    boolean isMyCreate;//是否是自己創建的
    
    String e_id;//活动ID
    String use_id;//创建活动人的ID
    String title;
    String context;//评论的内容
    String fun_pic;//图片路径
    
	/**
	 * pageinfo is the cursor the server returns with each comment page and is sent back on the
	 * next request; pageflag "0" means a first load that replaces the list, and "1" means a
	 * follow-up page that is appended.
	 */
	int curPage = 0;
	String pageinfo = "0";
	String pageflag = "0";
	
	ProgressDialog pd;

	int joinsnum;//报名人数
	int totalnum;//评论的总数
	
	ArrayList<Reply> list_reply;
	
	/**
	 * rePos is the index in list_reply of the comment being replied to; it is set together with
	 * re_id by the adapter callback.
	 */
	String re_id;//用这个变量判断是否是对评论的回复
	int rePos;
	
	Set<String> set;//表情的集合
	
	boolean isEnd;//活動是否過期
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.functiondetail);
		// Face token names, used by setContent to pad each token with a space, so this must be
		// assigned before setContent runs.
		set = TextUtil.faceNameToDrawableId.keySet();
		setView();
		setContent();
		if(!gid.equals("4")){//未被屏蔽
			setListener();
		}
		list_reply = new ArrayList<Reply>();
		imm=(InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The progress bar stays visible until GetEventLyList.onPostExecute hides it, which
		// happens only after HasJoinTask finishes and chains the comment load.
		load.setVisibility(View.VISIBLE);
		new HasJoinTask().execute(e_id);
	}
	
	@Override
	protected void setView(){
		view_top = findViewById(R.id.funDetail_top);
		btn_left = (Button)view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button)view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView)view_top.findViewById(R.id.ww_top_center);
		
		load = (ProgressBar) findViewById(R.id.fun_loading);
		
		rl_top = (RelativeLayout)findViewById(R.id.rl_fun_top);
		iv_icon = (ImageView) findViewById(R.id.iv_head);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_age = (TextView) findViewById(R.id.tv_age);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (IconTextView) findViewById(R.id.tv_content);
		iv_content = (ImageView) findViewById(R.id.iv_content);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_addr = (TextView) findViewById(R.id.tv_address);
		btn_lookperson = (Button) findViewById(R.id.btn_lookperson);
		btn_addr = (Button) findViewById(R.id.btn_addr);
		btn_pl = (Button) findViewById(R.id.btn_pl);
		btn_share = (Button) findViewById(R.id.btn_share);
		btn_editOrreport = (Button) findViewById(R.id.btn_editOrreport);
		
		LyList = (NoScrollListview) findViewById(R.id.list_reply);
		
		// The footer is inflated without a parent and is added to or removed from the list in
		// GetEventLyList depending on whether more comments remain.
		footbarView = LayoutInflater.from(this).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		
		fl_btn = (FrameLayout) findViewById(R.id.fl_btn);
		
		tl_input = (TableLayout) findViewById(R.id.tl_input);
		et_content = (EditText) findViewById(R.id.et_content);
		button_face = (Button) findViewById(R.id.button_face);
		btn_submit_im = (Button) findViewById(R.id.btn_submit_im);
		face_lay = (FaceLayout) findViewById(R.id.face_area);
		face_lay.setEt_content(et_content);
		
		sv_fun = (ScrollView) findViewById(R.id.sv_fun);
		
		pd=new ProgressDialog(this);
		pd.setMessage("请稍候…");
	}
	
	@Override
	protected void setContent(){
		more.setVisibility(View.GONE);
		try {
			// A JSONException anywhere below is caught at the end, leaving the remaining fields at
			// their defaults.
			JSONObject obj = new JSONObject(getIntent().getStringExtra("funDetail"));
			JSONObject host = obj.getJSONObject("host");
			gid = host.getString("gid");
			if(!gid.equals("4")){
				use_id = host.getString("uid");
				e_id = obj.getString("id");
				// Only statusCode 1 counts as an active event; any other value marks it as ended.
				isEnd = obj.getInt("statusCode") != 1;
				if(use_id.equals(UserData.getInstance().uid)){
					isMyCreate = true;
				}
				// The right button stays hidden here in every case; HasJoinTask makes it visible
				// once the join status is known.
				btn_right.setVisibility(View.GONE);
				if(isEnd){//結束了
					btn_right.setVisibility(View.GONE);
				}
				text_center.setText("活动详情");
				tv_nick.setText(host.getString("nick"));
				tv_age.setText(StringUtil.formatAge(host.getInt("birth_year")));
				int sex = host.getInt("sex");
				switch (sex) {
				case 1:
					iv_sex.setBackgroundResource(R.drawable.sex_nan);
					break;
				case 2:
					iv_sex.setBackgroundResource(R.drawable.sex_nv);
					break;
				default:
					iv_sex.setBackgroundDrawable(null);
					break;
				}
				// An empty head path falls back to the default icon instead of building a URL.
				String imgUrl = !host.getString("head").equals("")?host.getString("head"):null;
				if(imgUrl != null){
					// The thumbnail URL inserts "_100" before the last dot of the path, e.g.
					// "/a/b.jpg" becomes base + "/a/b_100.jpg"; the head path must therefore
					// contain a dot.
					String add_url = "http://open.appserver.example/api" +imgUrl.substring(0, imgUrl.lastIndexOf(".")) + "_100" +imgUrl.substring(imgUrl.lastIndexOf("."));
					FileUtils.setSrc(this, iv_icon, add_url, R.drawable.imag_icon);
				}else{
					iv_icon.setImageResource(R.drawable.imag_icon);
				}
				title = obj.getString("title");
				tv_title.setText(obj.getString("title"));
				
				// mess keeps the plain decoded text for the edit screen, while content below gets
				// extra spaces for display only.
				mess = StringUtil.stripHtml(StringUtil.decode(obj.getString("message")));//内容,经过两次转义
				String content = StringUtil.stripHtml(StringUtil.decode(obj.getString("message")));//内容,经过两次转义
				for(String s:set){
					content = content.replace(s, s + " ");//全部添加空格,防止表情向左遍历一次性遍历到了2个表情
				}
				tv_content.setText(content);
				String sdate = obj.getString("sdate");
				// Drops the year and rewrites the rest, e.g. "yyyy-MM-dd HH:mm" becomes
				// "MM月dd日HH:mm": the text after the first '-' is "MM-dd HH:mm", then '-' becomes 月
				// and the space becomes 日.
				stime = sdate.substring(sdate.indexOf("-")+1, sdate.length());
				stime = stime.replace("-", "月").replace(" ", "日");
				
				String edate = obj.getString("edate");
				etime = edate.substring(edate.indexOf("-")+1, edate.length());
				etime = etime.replace("-", "月").replace(" ", "日");
				
				
				tv_time.setText(obj.getString("sdate"));
				addr = obj.getString("addr");
				tv_addr.setText(addr);
				
				// If "joins" is missing the count starts at 1; JoinOrCancleFunTask later adjusts
				// it by one per success.
				joinsnum = obj.optInt("joins", 1);//查看报名的人数
				
				btn_lookperson.setText("查看(" +joinsnum + ")");
				
				fun_pic = obj.getString("pic");
				if(!fun_pic.equals("")){
					iv_content.setVisibility(View.VISIBLE);
					// The large-image URL is kept as the view's tag so the iv_content click can
					// open it in MyView.
					String url = "http://open.appserver.example/api/460" + fun_pic;//大图
					FileUtils.setNoRoundSrc(this, iv_content, url ,R.drawable.pic_bg);
					iv_content.setTag(url);
				}
				else{
					iv_content.setVisibility(View.GONE);
					iv_content.setImageResource(R.drawable.pic_bg);
				}
				lng = obj.getString("lng");
				lat = obj.getString("lat");
			}
			else{
				Toast.makeText(this, "抱歉,该活动已经被屏蔽", 2000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void setListener() {
		btn_lookperson.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		rl_top.setOnClickListener(this);
		
		footbarView.setOnClickListener(this);
		btn_pl.setOnClickListener(this);
		btn_editOrreport.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		button_face.setOnClickListener(this);
		btn_submit_im.setOnClickListener(this);
		btn_addr.setOnClickListener(this);
		iv_content.setOnClickListener(this);
		// Tapping the input while the face panel is open closes the panel and toggles the soft
		// keyboard; returning false lets the EditText still handle the touch and take focus.
		et_content.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					int visible = face_lay.getVisibility();
					if(visible == View.VISIBLE){//当前显示,隐藏
						face_lay.setVisibility(View.GONE);
						if (imm.isActive()){
							imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_IMPLICIT_ONLY);
						}
					}
					return false;
				}
				return false;
			}
		});
		// Any touch on the scroll view closes the face panel; returning false keeps normal
		// scrolling.
		sv_fun.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					int visible = face_lay.getVisibility();
					if(visible == View.VISIBLE){//当前显示,隐藏
						face_lay.setVisibility(View.GONE);
					}
					return false;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// One Intent is shared by every case that starts another activity; the image case builds
		// its own.
		Intent it = new Intent();
		switch (v.getId()) {
		case R.id.rl_fun_top:
			it.setClass(this, UserAct.class);
			it.putExtra("uid", use_id);
			startActivity(it);
			break;
		case R.id.btn_lookperson:
			it.setClass(this, FunctionPersoned.class);
			it.putExtra("eid", e_id);
			startActivity(it);
			break;
			
		case R.id.btn_addr:
			it.setClass(this, Fun_AddrMap.class);
			it.putExtra("addr", addr);
			it.putExtra("lng", lng);
			it.putExtra("lat", lat);
			startActivity(it);
			break;
			
		case R.id.btn_pl:
			// Clearing re_id makes the next submission a top-level comment instead of a reply.
			re_id = null;//用于判断是否要回复
			fl_btn.setVisibility(View.GONE);
			tl_input.setVisibility(View.VISIBLE);
			et_content.setFocusable(true);
			et_content.requestFocus();
			
			break;
		case R.id.btn_share://分享
			it.setClass(this, Fun_ShareAct.class);
			it.putExtra("title", title);
			it.putExtra("eid" ,e_id);
			it.putExtra("funPic" ,fun_pic);
			startActivity(it);
			break;
		case R.id.btn_editOrreport://编辑
			
			// For an ended event the edit/report button only opens the comment input; the break
			// skips both edit and report.
			if(isEnd){//結束了,只能评论
				Toast.makeText(this, "活动已过期", 1000).show();
				re_id = null;
				fl_btn.setVisibility(View.GONE);
				tl_input.setVisibility(View.VISIBLE);
				et_content.setFocusable(true);
				et_content.requestFocus();
				break;
			}
			// The owner gets the edit screen, pre-filled with the values parsed in setContent;
			// anyone else gets the report screen.
			if(isMyCreate){
				it.setClass(this, AddOrUpdateFunAct.class);
				it.putExtra("eid", e_id);
				it.putExtra("title", title);
				it.putExtra("mess", mess);
				it.putExtra("stime", stime);
				it.putExtra("etime", etime);
				it.putExtra("addr", addr);
				it.putExtra("lng", lng);
				it.putExtra("lat", lat);
				
				startActivity(it);
			}else{//举报
				it.setClass(this, Fun_ReportAct.class);
				it.putExtra("eid", e_id);
				
				startActivity(it);
			}
			break;
		case R.id.button_face://表情
			int isVisible = face_lay.getVisibility();
			if(isVisible == View.VISIBLE){
				face_lay.setVisibility(View.GONE);;
			}else{
				// The keyboard is hidden before the face panel is shown so the two do not stack.
				if(imm.isActive()){
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				face_lay.setVisibility(View.VISIBLE);;
			}
			break;
		case R.id.btn_submit_im://提交评论
			// context is a field because ReplyTask reads it on its background thread and again
			// when building the local reply; empty input sends nothing.
			context = et_content.getText().toString();
			if(!TextUtils.isEmpty(context)){
				pd.show();
				new ReplyTask().execute();
			}
			break;
		
			case R.id.iv_content://查看大图
				String url = (String) v.getTag();
				Intent bIt = new Intent(this, MyView.class);
				
				Bundle b = new Bundle();
				b.putString("url", url);
				bIt.putExtras(b);
				
				startActivity(bIt);
			break;
		case R.id.btn_top_left://返回
			finish();
			break;

		case R.id.btn_top_right:
			// The owner opens the dissolve screen for a result, and onActivityResult closes this
			// screen on code 101; other users join or quit, with the direction chosen from isJoin.
			if(isMyCreate){//解散
				it.setClass(this, Fun_CancleAct.class);
				it.putExtra("eid", e_id);
				startActivityForResult(it, 100);
			}else{//报名或者取消报名
				pd.show();
				new JoinOrCancleFunTask().execute();
			}
			
			
			break;
		// View.NO_ID; the footer is the only listener-registered view handled here, and its click
		// arrives with this id when its root carries none.
		case -1://加载更多
			more.setVisibility(View.VISIBLE);
			// pageflag "1" makes onPostExecute append, and pageinfo is the cursor from the
			// previous response.
			pageflag = "1";
			new GetEventLyList().execute(new String[] { pageinfo, pageflag, e_id });
			break;
		default:
			Log.e(v.getId()+"");
			break;
		}
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only the result code is checked; the request code is ignored.
		if(resultCode == 101){//活动已解散,关闭详情页
			finish();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back first closes an open input panel, drops any reply target and restores the
		// comment/share bar; only when the panel is hidden does it leave the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(tl_input.getVisibility() == View.VISIBLE){
				re_id = null;
				fl_btn.setVisibility(View.VISIBLE);
				tl_input.setVisibility(View.GONE);
				face_lay.setVisibility(View.GONE);
				result = true;
			}else{
				result = super.onKeyDown(keyCode, event);
			}
		}
		else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 获取评论列表
	 * 
	 */
	class GetEventLyList extends AsyncTask<String, Void, ArrayList<Reply>> {

		@Override
		protected ArrayList<Reply> doInBackground(String... params) {
			ArrayList<Reply> list_ly = new ArrayList<Reply>();

			// The arguments are the page cursor, the page flag and the event id, plus the user
			// token; totalnum and pageinfo are written here on the worker thread and read in
			// onPostExecute.
			String res = WeiboContext.getInstance().GetEventLyList(params[0], params[1], params[2], UserData.getInstance().token);

			JSONObject json;
			try {
				json = new JSONObject(res);
				totalnum = json.getJSONObject("data").getInt("totalnum");
				pageinfo = json.getJSONObject("data").getString("pageinfo");
				JSONArray array = json.getJSONObject("data").getJSONArray("info");
				if (array != null && array.length() > 0) {
					int lenth = array.length();
					for (int i = 0; i < lenth; i++) {
						list_ly.add(new Reply(array.optJSONObject(i)));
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
			// pageflag "0" is the first load: the fetched list replaces list_reply, and a fresh
			// adapter with a reply callback is installed.
			if (pageflag.equals("0")) {
				list_reply = result;
				lyad = new FunctionLyAdapter(Fun_Detail.this, list_reply, Fun_Detail.this);
				TSysMess.SysMessCallback replyCallback = new TSysMess.SysMessCallback() {
					
					@Override
					public void onCheck(boolean isChecked,int pos) {
						// A reply tap stores the comment's position and id, so the next submit
						// goes to ReplyTask as a reply to that comment, and then opens the input.
						if(isChecked){
							rePos = pos;
							re_id = list_reply.get(pos).getId();//获取评论的id
							fl_btn.setVisibility(View.GONE);
							tl_input.setVisibility(View.VISIBLE);
							et_content.setFocusable(true);
							et_content.requestFocus();
						}
						
					}
				};
				lyad.setReplyCallback(replyCallback);
				// The footer is removed once every comment is loaded and otherwise removed before
				// being re-added so it appears once, e.g. totalnum 25 with 10 loaded keeps it, and
				// reaching 25 drops it.
				if (totalnum == lyad.getCount()) {
					LyList.removeFooterView(footbarView);
				} else {
					LyList.removeFooterView(footbarView);
					LyList.addFooterView(footbarView);
				}
				LyList.setAdapter(lyad);
				
				
				// After the first load the screen jumps back to the event header at the top.
				sv_fun.scrollTo(0, 0);
			} else {
				more.setVisibility(View.GONE);
				// Later pages are appended to the same list the adapter already holds.
				list_reply.addAll(result);
				lyad.notifyDataSetChanged();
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
	 * 判斷是否報名
	 * 
	 */
	class HasJoinTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Asks the server whether the current token's user has joined this event; the raw
			// response is parsed on the UI thread.
			String res = WeiboContext.getInstance().HasJoined(UserData.getInstance().token, params[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				JSONObject obj = new JSONObject(result);
				
				JSONObject data = obj.getJSONObject("data");
				// A missing "joined" flag counts as not joined.
				isJoin = data.optBoolean("joined",false);
				btn_right.setVisibility(View.VISIBLE);
				// The owner sees dissolve and edit; other users see quit or join, depending on
				// isJoin, and report.
				if(isMyCreate){//自己創建
					btn_right.setText("解散");
					btn_editOrreport.setText("编辑");
				}else{
					if(isJoin){
						btn_right.setText("退出");
					}else{
						btn_right.setText("报名");
					}
					btn_editOrreport.setText("举报");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sits outside the try, so comments load even when the join status could not be parsed
			// and the right button stays hidden.
			new GetEventLyList().execute(new String[] { pageinfo, pageflag, e_id });
		}

	}
	

	
	/**
	 * 报名或者取消报名
	 * 
	 */
	class JoinOrCancleFunTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String res = null;
			// isJoin at run time chooses the call, so a joined user cancels and anyone else joins.
			if(isJoin){//取消
				res = WeiboContext.getInstance().CancelJoinFuncion(UserData.getInstance().token, e_id);
			}else{//报名
				res = WeiboContext.getInstance().JoinFuncion(UserData.getInstance().token, e_id);
			}
			
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			pd.dismiss();
			if(!TextUtils.isEmpty(result)){
				
				try {
					JSONObject obj = new JSONObject(result);
					String errcode = obj.getString("errcode");
					String msg = obj.getString("msg");
					
					// errcode is compared as a string here, unlike ReplyTask, which reads it as an
					// int.
					if(errcode.equals("0")){//成功
						Toast.makeText(Fun_Detail.this, "操作成功", 1000).show();
						// Local state is flipped instead of re-queried, e.g. joinsnum 3 becomes 4
						// on joining and returns to 3 on quitting, and the button label follows.
						isJoin = !isJoin;
						if(isJoin){//报名
							joinsnum ++;
							btn_lookperson.setText("查看(" +joinsnum + ")");
							btn_right.setText("退出");
						}else{//取消报名
							joinsnum --;
							btn_lookperson.setText("查看(" +joinsnum + ")");
							btn_right.setText("报名");
						}
						//更新数据
						Intent it = new Intent();
						// Broadcasts this action so other screens listening for it can refresh
						// their event data.
						it.setAction("android.zuji.haoyouji.FUN");
						sendBroadcast(it);
						
					}else{//失败
						Toast.makeText(Fun_Detail.this, "操作失败:" + msg, 1000).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else{
				Toast.makeText(Fun_Detail.this, "操作失败,请稍候再试", 1000).show();
			}
			
		}

	}
	
	
	/**
	 * 发布评论
	 *
	 */
	class ReplyTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void...params) {
			MyLocation loc = MyLocation.getInstance(Fun_Detail.this);
			// Sends the comment text, event id, the current location from MyLocation and re_id,
			// which is null for a top-level comment.
			String res = WeiboContext.getInstance().addFunctionLy(UserData.getInstance().token, context, e_id, loc.mpid, String.valueOf(loc.lng), String.valueOf(loc.lat),re_id);
			return res;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			pd.dismiss();
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject obj = new JSONObject(result);
					int errcode = obj.getInt("errcode");
					String msg = obj.getString("msg");
					
					if(errcode == 0){//成功
						Reply newRe;
						// A reply is built from the server's id and timestamp plus the current
						// user's profile and inserted at the front of that comment's reply list;
						// mcount is set to 1 only when the list was empty.
						if(re_id != null){//回复某条评论
							JSONObject date = obj.getJSONObject("data");
							long Timestamp = date.getLong("Timestamp");//时间
							String id = date.getString("id");//id
							ReReply reRe = new ReReply(id, context, 0, UserData.getInstance().nick, UserData.getInstance().uid, UserData.getInstance().head, Timestamp);
							List<ReReply> list = list_reply.get(rePos).getReReplyList();
							
							if(list.size() == 0){//還沒有
								list_reply.get(rePos).setMcount(1);
								list.add(reRe);
							}
							else{//已經有數據了,添加到第一位
								list.add(0, reRe);
							}
							lyad.notifyDataSetChanged();
							
							LyList.removeAllViews();
							LyList.setAdapter(lyad);
						}
						else//新评论
						{
							JSONObject date = obj.getJSONObject("data");
							newRe = new Reply();
							long Timestamp = date.getLong("Timestamp");//时间
							String id = date.getString("id");//id
							
							newRe.setTimestamp(Timestamp);
							newRe.setId(id);
							
							newRe.setHead(UserData.getInstance().head);
							newRe.setMcount(0);
							newRe.setNick(UserData.getInstance().nick);
							newRe.setOrigtext(context);
							
							List<ReReply> list = new ArrayList<ReReply>();;
							newRe.setReReplyList(list);
							
							newRe.setUid(UserData.getInstance().uid);
							
							// A new top-level comment goes to index 0 so the newest shows first;
							// totalnum is left unchanged.
							list_reply.add(0,newRe);
							lyad.notifyDataSetChanged();
							
							LyList.removeAllViews();
							LyList.setAdapter(lyad);
						}
						
						// Only the text and face panel are cleared; the input stays open and re_id
						// keeps its value, so a further submit replies to the same comment.
						et_content.getText().clear();
						if(face_lay.getVisibility() == View.VISIBLE){
							face_lay.setVisibility(View.GONE);
						}
					}else{//失败
						Toast.makeText(Fun_Detail.this, "评论失败：" + msg, 1000).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}	
		}
	}
	
}

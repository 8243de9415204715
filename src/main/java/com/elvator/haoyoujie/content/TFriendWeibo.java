/*
 * Shows a pull-to-refresh feed of posts and lets the user comment on, repost or like a row through
 * an input bar at the bottom. GetDataTask fetches a page using lastTime as a cursor, and
 * getDataType decides whether the shared list is replaced (1 first load, 2 refresh) or appended to
 * (3 load more). The adapter's BottomShow callback records the chosen row and action in curPos,
 * type and curWb. PutDataTask then sends the action, and updateListUI either patches that row in
 * place or reloads the first page. While attached, a broadcast whose action is this class's full
 * name triggers a refresh.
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
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TFriendWeibo extends TabContent implements AdapterView.OnItemClickListener,
		View.OnClickListener, TabHandler, PullToRefreshBase.OnRefreshListener<ListView>,
		AbsListView.OnScrollListener {

	/**
	 * Backs the adapter, and curPos indexes into it; list-view positions are one higher, which is
	 * why onItemClick subtracts 1.
	 */
	private List<Weibo> list = new LinkedList<Weibo>();
	private PullToRefreshListView listview;
	private ListView lv;
	private View progress;
	private View footbarView;
	ProgressDialog dialog;
	private View more;
	/**
	 * Paging cursor for getMyWeibo: 0 starts from the newest posts, and after each non-empty page
	 * it holds the timestamp of that page's last post.
	 */
	private long lastTime = 0;
	private WeiboAdapter adapter;
	/**
	 * Created in initialComponent and run once by handle; onClick replaces it, because an
	 * AsyncTask can only execute once.
	 */
	private GetDataTask task;

	// 1首次加载，2下拉刷新，3加载更多
	private int getDataType = 1;
	private Context mContext;
	//1评论，2转发，3赞
	private int type=1;
	private int curPos=0;
	private LinearLayout ll_input;
	private String content;
	private Weibo curWb;
	private EditText et_content;
	private Button btn_submit_im,button_face;
    private FaceLayout face_area;//表情
    private String mpid;
    private  double lat;
    private  double lng;
	/**
	 * Written by GetDataTask on the background thread and read in onPostExecute: 1 hides the
	 * footer, and any other value shows it.
	 */
	private int hasNext = 0;
	/**
	 * Called from row controls in the adapter: type 3 (like) is sent at once, while comment and
	 * repost open the input bar and wait for btn_submit_im.
	 */
	private WeiboAdapter.BottomShow bs = new WeiboAdapter.BottomShow() {

		@Override
		public void show(int type, int pos) {

			curPos=pos;
			TFriendWeibo.this.type=type;
			// Kept so that the later submit click posts against this row's id.
			curWb=list.get(pos);
			if(type==3){
				PutDataTask ptask=new PutDataTask();
				ptask.execute(new String[]{curWb.getId()});
			}else{
			et_content.setFocusable(true);
			et_content.requestFocus();
			et_content.setFocusableInTouchMode(true);
			if(!imm.isActive()){
				imm.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
			}
			ll_input.setVisibility(View.VISIBLE);	
			}

		}

		@Override
		public boolean isShow() {
			return ll_input.getVisibility()==View.VISIBLE;
		}

		@Override
		public void hide() {
			if(imm.isActive()){
                imm.hideSoftInputFromWindow(
                		et_content.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
			}
			ll_input.setVisibility(View.GONE);
		}

	};

	public TFriendWeibo(Context context) {
		super(context, R.layout.t_comn_weibo);
		MyLocation loc = MyLocation.getInstance(getContext());
		lat=loc.lat;
		lng=loc.lng;
		mpid = loc.mpid;
		// Used by the BottomShow callback, hide, onClick and onKeyDown to show or hide the soft
		// keyboard.
		imm=(InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	InputMethodManager imm;

	private BroadcastReceiver initWeiboBr = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			onRefresh(listview);
		}
	};

	@Override
	protected void onAttachedToWindow() {

		IntentFilter filter = new IntentFilter(
				"com.elvator.haoyoujie.content.TFriendWeibo");
		// Registered on attach and unregistered on detach, so the refresh broadcast is only heard
		// while the view is on screen.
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
		ll_input=(LinearLayout) findViewById(R.id.ll_input);

		button_face=(Button)findViewById(R.id.button_face);
		button_face.setOnClickListener(this);				//显示表情区域
		btn_submit_im=(Button) findViewById(R.id.btn_submit_im);
		btn_submit_im.setOnClickListener(this);

		et_content=(EditText)findViewById(R.id.et_content);
		face_area=(FaceLayout) findViewById(R.id.face_area);
		face_area.setEt_content(et_content);
		listview = (PullToRefreshListView) findViewById(R.id.weibo_listview);
		progress = findViewById(R.id.load_progress);
		lv = listview.getRefreshableView();
		lv.setOnItemClickListener(this);
		lv.setOnScrollListener(this);
		footbarView = LayoutInflater.from(mContext).inflate(
				R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		// The footer is added as not selectable, and its clicks reach onClick's default branch,
		// which loads the next page.
		lv.addFooterView(footbarView, null, false);
		listview.setOnRefreshListener(this);
		task = new GetDataTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		hide();
		// Subtracts 1 from the list-view position to get the index of the post in list.
		Weibo wb = list.get(pos - 1);
		Intent it = new Intent(getContext(), WeiBoDetailAct.class);
		it.putExtra("data", wb.getId());
		getContext().startActivity(it);
	}

	/**
	 * Besides closing the input bar and keyboard, this clears whatever row controls the adapter is
	 * currently showing.
	 */
	private void hide(){
		if(ll_input.getVisibility()==View.VISIBLE){
			if(imm.isActive()){
                imm.hideSoftInputFromWindow(
                		et_content.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
			}
		ll_input.setVisibility(View.GONE);
		}
		if(adapter!=null) {
			adapter.clearAllShow();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_face:
				int isVisible=face_area.getVisibility();
				if(isVisible==View.VISIBLE){
						face_area.setVisibility(View.GONE);
				}else {
					// The keyboard is hidden before the face panel opens so the two do not
					// overlap; this relies on the Activity currently having a focused view.
					if(imm.isActive()){
						imm.hideSoftInputFromWindow(
								((Activity) getContext()).getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
					face_area.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.btn_submit_im:
				content=et_content.getText().toString();
				// Empty text is refused only for comments; a repost goes ahead with whatever text
				// is present, including none.
				if(type==1 && TextUtils.isEmpty(content)) {
					return ;
				}
				// PutDataTask.onPostExecute dismisses this dialog; a like never creates one.
				dialog=ProgressDialog.show(getContext(), null, "正在发表...");
				PutDataTask	ptask=new PutDataTask();
				ptask.execute(new String[]{curWb.getId()});
				break;
			default:
				// Any other clicked view, such as the footer, loads the next page older than
				// lastTime and appends it.
				getDataType = 3;
				more.setVisibility(View.VISIBLE);
				this.task = new GetDataTask();
				this.task.execute();
				break;
		}
	}

	@Override
	public void handle() {

		// The PENDING check means the first load runs only once; executing the same AsyncTask a
		// second time would throw IllegalStateException.
		if (this.task != null
				&& AsyncTask.Status.PENDING == this.task.getStatus()) {
			// 首次加载
			
			this.task.execute();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resetting lastTime to 0 restarts from the newest posts, and type 2 makes onPostExecute
		// replace the list instead of appending.
		getDataType = 2;
		lastTime = 0;
		GetDataTask task = new GetDataTask();
		task.execute();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the input bar is open, Back only closes the bar and keyboard and consumes the key;
		// otherwise the parent handles it.
		boolean isHandle=false;
		if(ll_input.getVisibility()==View.VISIBLE){
			 if(imm.isActive()){
                 imm.hideSoftInputFromWindow(
                		 et_content.getWindowToken(),
                         InputMethodManager.HIDE_NOT_ALWAYS);
			 }
			ll_input.setVisibility(View.GONE);
			isHandle=true;
		}else{
		   isHandle= super.onKeyDown(keyCode, event);
		}

		return isHandle;
	}

	class GetDataTask extends AsyncTask<Void, Void, List<Weibo>> {

		@Override
		protected List<Weibo> doInBackground(Void... params) {

			// lastTime is the only argument that changes between calls; the others are fixed
			// values.
			String res = WeiboContext.getInstance().getMyWeibo(
					UserData.getInstance().token, 0, lastTime, 10, 0, null, 0,
					0, 1, 2);

			if (res != null) {
				hasNext = Weibo.getHasNext(res);
				return Weibo.constructWeiboList(res);
			}

			return null;
		}

		@Override
		protected void onPostExecute(List<Weibo> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);

			// A null or empty page leaves the list and footer as they were, but the pull indicator
			// is still stopped below.
			if (rs != null && !rs.isEmpty()) {

				if (getDataType == 1 || getDataType == 2) {
					list.clear();
				}

				if (hasNext == 1) {
					footbarView.setVisibility(View.GONE);
				} else {
					footbarView.setVisibility(View.VISIBLE);
				}
				// Sets the cursor for the next load-more; for example, if the last post's
				// timestamp is "1700", the next request passes 1700.
				Weibo wb = rs.get(rs.size() - 1);
				lastTime = Long.parseLong(wb.getTimestamp());

				list.addAll(rs);
				// The adapter is created on the first non-empty page, receives the bs callback,
				// and afterwards is only notified of changes.
				if (adapter == null) {
					adapter = new WeiboAdapter(mContext, lv, list);
					adapter.setBs(bs);

					lv.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}

			}
			listview.onRefreshComplete();
		}
	}
	class PutDataTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			String s = null;
			// type is read when the task runs, so it is whatever the last BottomShow call stored.
			if(type==1){
				 s=WeiboContext.getInstance().reply(params[0], content,lng,lat,mpid);
			 }else if(type==2){
				 s=WeiboContext.getInstance().weibo_re_add(UserData.getInstance().token,content,params[0], mpid, null, null);
			 }else if(type==3){
				 s=WeiboContext.getInstance().weibo_praise(UserData.getInstance().token,params[0]);
	         }
	              
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			if(dialog!=null) {
				dialog.dismiss();
			}
			// An empty reply shows nothing and leaves the input bar open.
			boolean re=TextUtils.isEmpty(result);
			try {
				if(!re){
					JSONObject obj=new JSONObject(result);
					int ret=obj.getInt("ret");
					if(ret==0){
						// These resets apply only to the repost path, where updateListUI reloads
						// the first page; comments and likes update the row in place.
						if(type==2){
							lastTime = 0;
							getDataType = 2;
						}
						// The list is updated before the toast appears; for a repost this starts a
						// reload of the first page.
						updateListUI();
						if(type==3){
							//赞的处理
							Toast.makeText(getContext(),"赞成功",Toast.LENGTH_SHORT).show();
							hide();
						}else {
							et_content.setText("");
							Toast.makeText(getContext(),type==1?"评论成功":"转发成功",Toast.LENGTH_SHORT).show();
							hide();
						}
					}else{
						// Any non-zero "ret" on a like is reported to the user as already liked.
						if(type==3){
							//赞的处理
							Toast.makeText(getContext(),"您已经赞过",Toast.LENGTH_SHORT).show();
							hide();
						}else {
							Toast.makeText(getContext(),type==1?"评论失败":"转发失败",Toast.LENGTH_SHORT).show();
						}
					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Applies a successful action locally: a comment adds a new sub-item built from UserData to
	 * the current row, a repost reloads the first page, and a like raises the row's praise count
	 * by one.
	 */
	private void updateListUI(){
		if(type==1){
			Weibo wb=list.get(curPos);
			List<Weibo> subList = wb.getSubList();
			if(subList==null) {
				subList = new LinkedList<Weibo>();
			}
			Weibo sWeibo=new Weibo();
			sWeibo.setContent(content);
			sWeibo.setUid(UserData.getInstance().uid);
			sWeibo.setNick(UserData.getInstance().nick);
			sWeibo.setHead(UserData.getInstance().head);
			((LinkedList<Weibo>) subList).addFirst(sWeibo);
			wb.setSubList(subList);
			list.set(curPos, wb);
			adapter.notifyDataSetChanged();
		}else if(type==2){
			GetDataTask task=new GetDataTask();
			task.execute();
		}else if(type==3){
			Weibo wb=list.get(curPos);
			wb.setPraiseNum(wb.getPraiseNum()+1);
			list.set(curPos, wb);
			adapter.notifyDataSetChanged();
			
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Any change in scroll state closes the input bar and the adapter's row controls.
		hide();
	}
}

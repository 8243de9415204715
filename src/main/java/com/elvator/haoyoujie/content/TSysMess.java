/*
 * Shows the system messages as a pull-to-refresh list paged ten at a time, with a mode for ticking
 * and deleting them. GetSysMessTask loads a page in the background. Page 1, loaded on creation or
 * on a pull, replaces the list and the adapter; later pages, loaded from the footer, are appended.
 * The footer stays only while the server's count exceeds the rows shown. EditOrDel(true) turns on
 * ticking, and EditOrDel(false) gathers the ticked messages, confirms in DelDialog and hands them
 * to DelSysMessTask, which removes the rows after the server reports success. res_list_sys is
 * shared by the adapter, the tick callback and both tasks.
 */
package com.elvator.haoyoujie.content;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elvator.haoyoujie.adapter.SysMessAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.SysMessage;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.UserAct;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.StringUtils;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 系统消息
 */
public class TSysMess extends SuperView {

	/**
	 * 删除模式下列表项勾选变化的回调
	 */
	public interface SysMessCallback {
		/**
		 * pos is the index into the list the adapter shows; the callback installed by
		 * GetSysMessTask stores isChecked on that message.
		 */
		public void onCheck(boolean isChecked, int pos);
	}

	PullToRefreshListView pull_list_sys;
	ListView list_sys;
	SysMessAdapter sad;
	private ArrayList<SysMessage> res_list_sys;
	/**
	 * The page last requested: reset to 1 on a pull and worked out from the row count when the
	 * footer is tapped.
	 */
	private int page;
	View footbarView;
	Context mContext;
	ProgressDialog pro_da;
	View pro, more;
	/**
	 * Total reported by the server's "count" (0 when missing); written by the background task and
	 * compared with the row count to decide whether the footer stays.
	 */
	int totalnum;
	/**
	 * True in tick mode, where a tap toggles the row's checkbox instead of opening the sender's
	 * profile.
	 */
	boolean isDel;

	public TSysMess(Context context) {
		super(context, R.layout.sysmess_detail);
	}

	@Override
	protected void initialComponent(Context context) {
		mContext = context;
		pro = findViewById(R.id.load_progress);
		pull_list_sys = (PullToRefreshListView) findViewById(R.id.listView_official);
		list_sys = pull_list_sys.getRefreshableView();
		pull_list_sys.setEmptyView(LayoutInflater.from(mContext).inflate(R.layout.empty_iv, null));
		res_list_sys = new ArrayList<SysMessage>();
		footbarView = LayoutInflater.from(context).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		pro_da = new ProgressDialog(mContext);
		pro_da.setMessage("请稍候……");
		addListener();
		// Loads the first page as soon as the view is built; the listeners are attached first, so
		// a pull during this load is already handled.
		new GetSysMessTask().execute("1");
	}

	protected void addListener() {
		pull_list_sys.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				new GetSysMessTask().execute(String.valueOf(page));
			}
		});
		footbarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				more.setVisibility(View.VISIBLE);
				// Next page from the rows shown: 20 rows give 20/10+1 = page 3.
				page = sad.getCount() / 10 + 1;
				new GetSysMessTask().execute(String.valueOf(page));
			}
		});
		list_sys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isDel) {
					Intent it = new Intent(getContext(), UserAct.class);
					// Positions here are one past the index in res_list_sys, so position 1 opens
					// the first message's sender.
					it.putExtra("uid", res_list_sys.get(position - 1).getUid());
					mContext.startActivity(it);
				} else {
					// Toggling the checkbox through the row's view holder lets a tap anywhere on
					// the row tick it.
					SysMessAdapter.HomeViewHolder_vistor holder = (SysMessAdapter.HomeViewHolder_vistor) view.getTag();
					holder.vistor_forward.toggle();
				}
			}
		});
	}

	/**
	 * true 进入勾选模式；false 退出勾选模式并询问删除已勾选的消息
	 */
	public void EditOrDel(boolean isDel) {
		// With no adapter or no rows, only a toast is shown and isDel keeps its old value.
		if (sad == null || sad.isEmpty()) {
			Toast.makeText(mContext, R.string.chat_no_msg, Toast.LENGTH_SHORT).show();
			return;
		}
		this.isDel = isDel;
		if (!isDel) {
			ArrayList<String> ids = new ArrayList<String>();
			ArrayList<Integer> pos = new ArrayList<Integer>();
			// Walks from the end so pos holds indices in descending order, which DelSysMessTask
			// relies on; ticks at 1 and 4 give pos [4, 1].
			for (int i = res_list_sys.size() - 1; i >= 0; i--) {
				SysMessage s = res_list_sys.get(i);
				if (s.isCheck()) {
					ids.add(s.getId());
					pos.add(i);
				}
			}
			// With nothing ticked no dialog appears and the list simply leaves tick mode.
			if (ids.size() > 0) {
				DelDialog(ids, pos);
			}
		}
		sad.setDel(isDel);
		sad.notifyDataSetChanged();
	}

	protected void DelDialog(final ArrayList<String> ids, final ArrayList<Integer> pos) {
		AlertDialog.Builder ab = new AlertDialog.Builder(mContext);
		ab.setTitle("提示");
		ab.setMessage("确认删除");
		ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// DelSysMessTask hides this dialog again when the server answers.
				pro_da.show();
				new DelSysMessTask().execute(ids, pos);
			}
		});
		// Cancelling sends nothing, and the ticks stay set on the messages.
		ab.setNegativeButton("取消", null);
		ab.show();
	}

	/**
	 * 参数：页码（从 1 开始，每页 10 条）
	 */
	class GetSysMessTask extends AsyncTask<String, Void, ArrayList<SysMessage>> {
		/**
		 * Kept so onPostExecute knows whether this was page 1, which replaces the rows, or a later
		 * page, which appends to them.
		 */
		String pageIndex;

		@Override
		protected ArrayList<SysMessage> doInBackground(String... params) {
			pageIndex = params[0];
			String res = WeiboContext.getInstance().GetPrivateList(UserData.getInstance().token, params[0], "0");
			ArrayList<SysMessage> list_res = new ArrayList<SysMessage>();
			try {
				JSONObject obj = new JSONObject(res);
				JSONArray j_arr = obj.getJSONArray("data");
				// Written on the background thread and read in onPostExecute.
				totalnum = obj.optInt("count", 0);
				for (int i = 0; i < j_arr.length(); i++) {
					list_res.add(new SysMessage(j_arr.getJSONObject(i)));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list_res;
		}

		@Override
		protected void onPostExecute(ArrayList<SysMessage> result) {
			// Both the footer spinner and the first-load spinner are hidden whatever the outcome.
			more.setVisibility(View.GONE);
			pro.setVisibility(View.GONE);
			pull_list_sys.onRefreshComplete();
			if (pageIndex.equals("1")) {
				// Page 1 swaps in the new list and a fresh adapter, so earlier rows and ticks are
				// dropped.
				res_list_sys = result;
				sad = new SysMessAdapter(res_list_sys, getContext(), list_sys);
				sad.setSysmessback(new SysMessCallback() {
					@Override
					public void onCheck(boolean isChecked, int pos) {
						// Reads the res_list_sys field when called, so it follows whatever list
						// the field holds at that time.
						res_list_sys.get(pos).setCheck(isChecked);
					}
				});
				list_sys.setAdapter(sad);
			} else {
				res_list_sys.addAll(result);
				sad.notifyDataSetChanged();
			}
			// Removed first so the footer is never added twice, and added back only while count
			// exceeds the rows; a count of 35 with 30 rows keeps it.
			list_sys.removeFooterView(footbarView);
			if (totalnum > sad.getCount()) {
				list_sys.addFooterView(footbarView);
			}
		}
	}

	/**
	 * 参数：消息 id 列表、本地位置列表
	 */
	class DelSysMessTask extends AsyncTask<ArrayList, Void, String> {
		private ArrayList<Integer> delpos;

		@Override
		protected String doInBackground(ArrayList... params) {
			// Local positions, in the descending order EditOrDel built them; removing the highest
			// index first keeps the lower ones valid.
			delpos = params[1];
			return WeiboContext.getInstance().Del_PriMsg(UserData.getInstance().token, StringUtils.ArrToString(params[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			pro_da.hide();
			// An empty answer leaves the rows in place and asks the user to retry.
			if (TextUtils.isEmpty(result)) {
				Toast.makeText(mContext, R.string.retry_info, Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				JSONObject obj = new JSONObject(result);
				if (obj.getString("errcode").equals("0")) {
					for (int i = 0; i < delpos.size(); i++) {
						// The int cast selects remove(int index) rather than remove(Object), which
						// would search for an Integer element.
						res_list_sys.remove((int) delpos.get(i));
					}
					sad.notifyDataSetChanged();
				} else {
					// On a non-zero errcode the server's msg is shown and no row is removed.
					Toast.makeText(mContext, obj.getString("msg"), Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

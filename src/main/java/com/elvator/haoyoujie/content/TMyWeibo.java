/*
 * Shows one batch of the user's own weibo in a plain ListView, loaded in the background when
 * handle() first runs the task built in initialComponent. Tapping a row opens the detail screen
 * with that entry's id, and the footer opens the full list screen instead of paging.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elvator.haoyoujie.adapter.WeiboAdapter;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.json.bean.Weibo;
import com.elvator.haoyoujie.ui.MyWeiboListAct;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.ui.WeiBoDetailAct;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.WeiboContext;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 自己
 * 
 */
public class TMyWeibo extends TabContent implements AdapterView.OnItemClickListener,
		View.OnClickListener, TabHandler {

	private ListView listview;
	private List<Weibo> list = new ArrayList<Weibo>();

	private WeiboAdapter adapter;
	private View footbarView;
	private View more;
	private View progress;
	private Context mContext;

	/**
	 * Single task for the whole life of the view; handle() can start it only while it is still
	 * PENDING, so the list loads at most once.
	 */
	private GetDataTask task;

	public TMyWeibo(Context context) {

		super(context, R.layout.t_weibo);
	}

	@Override
	protected void initialComponent(Context context) {
		super.initialComponent(context);
		mContext = context;

		listview = (ListView) findViewById(R.id.weibo_listview);

		progress = findViewById(R.id.load_progress);

		listview.setOnItemClickListener(this);

		footbarView = LayoutInflater.from(mContext).inflate(R.layout.new_footer, null);
		more = footbarView.findViewById(R.id.refPb);
		more.setVisibility(View.GONE);
		footbarView.setOnClickListener(this);
		listview.addFooterView(footbarView);

		task = new GetDataTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

		// Uses pos directly as the list index, since no header row is added to this ListView here.
		Weibo wb = list.get(pos);
		// 跳转到wb详情页

		Intent it = new Intent(getContext(), WeiBoDetailAct.class);
		it.putExtra("data", wb.getId());
		getContext().startActivity(it);
	}

	@Override
	public void onClick(View v) {
		// The footer does not page here; it hands off to MyWeiboListAct.
		Intent it = new Intent(getContext(), MyWeiboListAct.class);
		getContext().startActivity(it);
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
			String res = WeiboContext.getInstance().getMyWeibo(
					UserData.getInstance().token, 0, 0L, 2, 0, null, 0, 1, 1, 2);
			// A null response leaves the list null, which onPostExecute ignores.
			if (res != null)
				list = Weibo.constructWeiboList(res);
			return list;
		}

		@Override
		protected void onPostExecute(final List<Weibo> rs) {
			progress.setVisibility(View.GONE);
			more.setVisibility(View.GONE);

			// Only a non-empty result replaces the shown rows; otherwise the previous rows stay.
			if (rs != null && !rs.isEmpty()) {
				list.clear();
				list.addAll(rs);
				// The adapter wraps this same list object, so clear, addAll and
				// notifyDataSetChanged are enough on later loads.
				if (adapter == null) {
					adapter = new WeiboAdapter(mContext, listview, list);
					listview.setAdapter(adapter);
				} else
					adapter.notifyDataSetChanged();
			}
		}
	}
}

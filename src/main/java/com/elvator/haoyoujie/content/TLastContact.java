/*
 * Shows the list of recent chat contacts and keeps it current from three sources: a one-time
 * database load, broadcasts that carry new messages, and deletions. The database load runs in
 * LastContactTask when handle() is called. Broadcasts arrive while the view is attached to a
 * window and move a contact to the top. Deletions start from the adapter's delete action or a fast
 * horizontal swipe. All of these share the `list` field, which is also the adapter's data. Each
 * change is followed by notifyDataSetChanged and a toggle between the progress, empty-message and
 * list views.
 */
package com.elvator.haoyoujie.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvator.haoyoujie.adapter.LastContactAdapter;
import com.elvator.haoyoujie.bean.Message;
import com.elvator.haoyoujie.control.UserData;
import com.elvator.haoyoujie.db.MessageDao;
import com.elvator.haoyoujie.db.UserDao;
import com.elvator.haoyoujie.ui.IM_Chat;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.TabContent;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * ClassName: TLastContact <br/>
 * Description 最近联系人聊天界面 <br/>
 */
public class TLastContact extends TabContent implements AdapterView.OnItemClickListener,
		TabHandler {

	public static final String RECEIVER_ACTION = "com.elvator.haoyoujie.ui.LastContactReceiver";

	private View progress;
	private ListView listview;
	private TextView emptyMsg;

	/**
	 * Backing data for the adapter: positions in this list are the same as ListView row positions,
	 * so the click, swipe and delete handlers index into it directly.
	 */
	private LinkedList<Message> list = new LinkedList<Message>();
	private LastContactAdapter adapter;
	private LastContactTask lastChatTask;

	private String my_uid;
	private Context mContext;

	/**
	 * Called by the adapter's delete controls with a row position; it starts a background delete
	 * of that row's conversation.
	 */
	private LastContactAdapter.DelAction delAction = new LastContactAdapter.DelAction() {
		@Override
		public void onDeleted(int pos) {
			Message msg = list.get(pos);
			DelTask task = new DelTask(pos);
			task.execute(msg);
		}
	};

	/**
	 * Receives new or updated messages while this view is attached. The list is reordered first,
	 * then the adapter is created on first use or refreshed.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message msg = (Message) intent.getSerializableExtra("data");
			updateList(msg);//更新联系人列表
			if (list != null && !list.isEmpty()) {
				emptyMsg.setVisibility(View.GONE);
				progress.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
			if (adapter == null) {
				adapter = new LastContactAdapter(mContext, list, listview);
				listview.setAdapter(adapter);
				adapter.setDelAction(delAction);
			} else {
				adapter.notifyDataSetChanged();
			}
		}
	};

	public TLastContact(Context context) {
		super(context, R.layout.t_last_contact);// 委托去初始化
		mContext = context;
	}

	@Override
	protected void initialComponent(Context context) {
		progress = findViewById(R.id.load_progress);
		listview = (ListView) findViewById(R.id.last_contact_list);
		emptyMsg = (TextView) findViewById(R.id.emptyMsg);
		my_uid = UserData.getInstance().uid;
		emptyMsg.setText(Html.fromHtml("暂无对话消息<br>找个人聊聊吧"));
		addListener();
		// Only prepares a task; nothing loads until handle() runs it.
		nofity();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.e("TLastContact onAttachedToWindow");
		IntentFilter filter = new IntentFilter();
		filter.addAction(RECEIVER_ACTION);
		// Registering here and unregistering on detach keeps the receiver active only while the
		// view is shown.
		getContext().registerReceiver(receiver, filter);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("TLastContact onDetachedFromWindow");
		getContext().unregisterReceiver(receiver);
	}

	private void addListener() {
		listview.setOnItemClickListener(this);
		rightAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.go_right_out);
		leftAnimation = AnimationUtils.loadAnimation(getContext(),
				R.anim.go_left_out);

		// 横向快速滑动某一项时删除该会话
		listview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					x = event.getX();
					y = event.getY();
					downTime = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.e("down time:" + event.getDownTime() + ", event time:"
							+ event.getEventTime());
					long time = System.currentTimeMillis() - downTime;
					ux = event.getX();
					uy = event.getY();
					int downPos = listview.pointToPosition((int) x, (int) y);
					int upPos = listview.pointToPosition((int) ux, (int) uy);
					Log.e("Dis:" + Math.abs(x - ux));
					// A row counts as swiped when the press and release land on the same row, move
					// more than 120 px horizontally and take under 200 ms. For example, down at
					// x=300 and up at x=150 within 150 ms gives a distance of 150, so the row is
					// deleted.
					if (downPos == upPos && Math.abs(x - ux) > 120
							&& time < 200) {
						int firstVisiblePosition = listview
								.getFirstVisiblePosition();
						// getChildAt takes an index among visible children, so the adapter
						// position is offset by the first visible position.
						View child = listview.getChildAt(downPos
								- firstVisiblePosition);
						if (child != null) {
							// A positive x - ux means the finger moved left, so the row animates
							// out to the left.
							if (x - ux > 0) {
								child.startAnimation(leftAnimation);
							} else {
								child.startAnimation(rightAnimation);
							}
							Message msg = list.get(downPos);
							DelTask task = new DelTask(downPos);
							task.execute(msg);
							// Consuming the event here stops the ListView from also treating the
							// release as an item click.
							return true;
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Creates a fresh task in PENDING state, so the next handle() call reloads from the database.
	 * An AsyncTask can only be executed once.
	 */
	public void nofity() {
		lastChatTask = new LastContactTask();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Message msg = list.get(pos);
		// Clears the unread count on the shown row before the chat opens. The contact's id is
		// passed as "uid".
		msg.receiverUnread = 0;
		list.set(pos, msg);
		adapter.notifyDataSetChanged();
		Intent it = new Intent(getContext(), IM_Chat.class);
		it.putExtra("nick", msg.getUserName());
		it.putExtra("uid", msg.getReceiver());
		it.putExtra("img_url", msg.getIconUrl());
		getContext().startActivity(it);
	}

	/**
	 * Replaces any entry with the same receiver and puts the new message first. For example, [A,
	 * B, C] with a new message from C becomes [C', A, B], and a message from an unknown D becomes
	 * [D, A, B, C].
	 */
	private void updateList(Message msg) {
		boolean isUpdate = false;
		for (Iterator<Message> iterator = list.iterator(); iterator.hasNext();) {
			Message m = iterator.next();
			if (m.getReceiver().equals(msg.getReceiver())) {
				iterator.remove();
				list.addFirst(msg);
				isUpdate = true;
				break;
			}
		}
		if (!isUpdate) {
			list.addFirst(msg);
		}
	}

	private class LastContactTask extends AsyncTask<Void, Void, List<Message>> {

		@Override
		protected List<Message> doInBackground(Void... params) {
			MessageDao dao = new MessageDao(mContext);
			List<Message> tmpList = dao.queryLastChatList(my_uid);
			return tmpList;
		}

		@Override
		protected void onPostExecute(List<Message> result) {
			// An empty or null result shows the empty message instead of the list. The existing
			// list is left untouched in that case.
			if (result != null && !result.isEmpty()) {
				list.clear();
				list.addAll(result);
				if (adapter == null) {
					adapter = new LastContactAdapter(mContext, list, listview);
					listview.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				progress.setVisibility(View.GONE);
				emptyMsg.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// The delete action is attached again on each load so that a newly created adapter
				// also has it.
				adapter.setDelAction(delAction);
			} else {
				progress.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				emptyMsg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Toggles the adapter's delete mode. The list is only filled by paths that also create the
	 * adapter, so the adapter exists in the else branch.
	 */
	public void setDelOpt(boolean isDel) {
		if (list == null || list.isEmpty()) {
			Toast.makeText(mContext, R.string.chat_no_msg, Toast.LENGTH_SHORT)
					.show();
		} else {
			adapter.setDel(isDel);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handle() {
		// Runs the load only while the task is still pending, so repeated calls do nothing until
		// nofity() supplies a new task.
		if (lastChatTask != null
				&& AsyncTask.Status.PENDING == lastChatTask.getStatus()) {
			lastChatTask.execute();
		}
	}

	class DelTask extends AsyncTask<Message, Void, Long> {
		private int pos;

		public DelTask(int pos) {
			this.pos = pos;
		}

		/**
		 * Deletes the stored conversation with this receiver, resets that user's unread count and
		 * removes the cached icon image. It returns the row count reported by the delete.
		 */
		@Override
		protected Long doInBackground(Message... params) {
			Message m = params[0];
			MessageDao dao = new MessageDao(mContext);
			long rows = dao.del(my_uid, m.getReceiver());
			UserDao uDao = new UserDao(mContext);
			uDao.resetUnread(m.getReceiver());
			FileUtils.delImageToSDCard(mContext, m.getIconUrl());
			return rows;
		}

		@Override
		protected void onPostExecute(Long result) {
			// The row is removed from memory only after the background delete finishes. pos is the
			// position captured when the task was created.
			list.remove(pos);
			adapter.notifyDataSetChanged();
			Intent tIntent = new Intent();
			tIntent.setAction("com.elvator.haoyoujie.ui.MainActivityAction");
			getContext().sendBroadcast(tIntent);
			if (list == null || list.isEmpty()) {
				adapter.setDel(false);
				progress.setVisibility(View.GONE);
				listview.setVisibility(View.GONE);
				emptyMsg.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Press coordinates and time are recorded on ACTION_DOWN and compared on ACTION_UP by the
	 * swipe listener.
	 */
	float x;
	float y;
	float ux;
	float uy;
	long downTime;
	Animation leftAnimation;
	Animation rightAnimation;
}

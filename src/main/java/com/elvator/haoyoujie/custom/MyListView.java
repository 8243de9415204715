/*
 * Tracks the first visible row through its own scroll listener and watches touches to detect the
 * pull. A press counts only if it lands while the header row is first. On release, a drag longer
 * than the header's height starts loading, and isRefreshing blocks further loads until the caller
 * calls onRefreshComplete. Each touch is still passed to ListView, so scrolling works as usual.
 */
package com.elvator.haoyoujie.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;

/**
 * 聊天记录列表：列表在顶部时下拉超过头部高度并松开，调用 OnRefreshListener 加载更早的消息。
 * 头部占第 0 行，数据从第 1 行开始。
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {
	private View headView;
	private View progressBar;
	private TextView tipsTextView;
	private OnRefreshListener refreshListener;
	private boolean isRefreshing = false;
	/**
	 * Set by onScroll; 0 means the header row is the first visible row.
	 */
	private int firstItemIndex;
	/**
	 * Y of a press made at the top of the list, or -1 when the current gesture did not start
	 * there.
	 */
	private float startY = -1;

	public MyListView(Context context) {
		super(context);
		init(context);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = LayoutInflater.from(context).inflate(R.layout.chat_head, null);
		progressBar = headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		// Added as a non-selectable header, so it takes row 0 and does not act as an item.
		addHeaderView(headView, null, false);
		// The list listens to its own scrolling; a later setOnScrollListener would replace this
		// listener and firstItemIndex would stop updating.
		setOnScrollListener(this);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		isRefreshing = false;
		progressBar.setVisibility(View.GONE);
		tipsTextView.setText("下拉查看更多消息");
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = firstItemIndex == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// For example, a press at y=100 and a release at y=260 with a 120-pixel header give
			// 160 > 120, so loading starts.
			if (startY >= 0 && event.getY() - startY > headView.getHeight()
					&& !isRefreshing && refreshListener != null) {
				isRefreshing = true;
				progressBar.setVisibility(View.VISIBLE);
				tipsTextView.setText("加载中...");
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		firstItemIndex = firstVisibleItem;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}

/*
 * Small working replacement for the ViewFlow widget of an outside widget library
 * (org.taptwo.android.widget.ViewFlow), which no registry serves; written from its callers
 * (ui.PhotoAlbum, widget.FaceLayout). A horizontal pager over an Adapter: it shows the view of
 * the selected position, a horizontal swipe moves one position, and each position shown is told
 * to the ViewSwitchListener and the flow indicator.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

	/** Told of each position the flow shows. */
	public interface ViewSwitchListener {
		void onSwitched(View view, int position);
	}

	private Adapter adapter;
	private int position;
	private View current;
	private ViewSwitchListener listener;
	private CircleFlowIndicator indicator;
	private float downX;
	private boolean dragging;
	private int touchSlop;

	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			show(position);
		}

		@Override
		public void onInvalidated() {
			show(position);
		}
	};

	public ViewFlow(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnViewSwitchListener(ViewSwitchListener l) {
		listener = l;
	}

	public void setFlowIndicator(CircleFlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
		indicator.onSwitched(current, position);
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter a) {
		setAdapter(a, 0);
	}

	public void setAdapter(Adapter a, int initialPosition) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = a;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		show(initialPosition);
	}

	public int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	@Override
	public View getSelectedView() {
		return current;
	}

	@Override
	public int getSelectedItemPosition() {
		return position;
	}

	@Override
	public void setSelection(int pos) {
		show(pos);
	}

	/** Shows pos, kept within the adapter's items, and tells the listener and indicator. */
	private void show(int pos) {
		int count = getViewsCount();
		position = Math.max(0, Math.min(pos, count - 1));
		// Only the shown view is built, and it is swapped without scrolling; the library's flow
		// keeps neighbouring views and animates.
		removeAllViewsInLayout();
		current = null;
		if (count > 0) {
			current = adapter.getView(position, null, this);
			LayoutParams lp = current.getLayoutParams();
			if (lp == null) {
				lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(current, 0, lp, true);
			if (listener != null) {
				listener.onSwitched(current, position);
			}
		}
		if (indicator != null) {
			indicator.onSwitched(current, position);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (current != null) {
			current.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (current != null) {
			current.layout(0, 0, r - l, b - t);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			return true;
		// No fling speed or drag scrolling here; the library's flow follows the finger and then
		// snaps.
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - downX;
			dragging = false;
			// A swipe of a quarter of the width (at least the touch slop) moves one position.
			if (Math.abs(dx) > Math.max(touchSlop, getWidth() / 4)) {
				int next = position + (dx < 0 ? 1 : -1);
				if (next >= 0 && next < getViewsCount()) {
					show(next);
				}
			}
			return true;
		}
		return true;
	}
}

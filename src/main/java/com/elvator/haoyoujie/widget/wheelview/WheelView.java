package com.elvator.haoyoujie.widget.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedList;
import java.util.List;

/**
 * A vertical wheel of numbers: the current item sits in the middle with its label, the
 * neighbours above and below; dragging up or down turns it one item per row height.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	/** Text size of the items in pixels. */
	public int TEXT_SIZE = 24;

	private NumericWheelAdapter adapter;
	private int currentItem;
	private boolean isCyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	private float dragged;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelView(Context context) {
		super(context);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter adapter (e.g. February after a 31-day month) moves the wheel to its last item.
		if (currentItem >= adapter.getItemsCount()) {
			setCurrentItem(adapter.getItemsCount() - 1);
		}
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps round on a cyclic wheel and is ignored otherwise. The
	 * changing listeners are told each time, also when the index stays (so listeners added
	 * after the first setting fill their fields from a setting to index 0).
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
		int width = resolveSize(TEXT_SIZE * 4, widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int centerY = getHeight() / 2;
		float x = getWidth() / 2;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count) {
				if (!isCyclic) {
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (i == 0 && label != null) {
				text = text + label;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			canvas.drawText(text, x, centerY + i * itemHeight() + TEXT_SIZE / 2, paint);
		}
		paint.setColor(Color.LTGRAY);
		canvas.drawLine(0, centerY - itemHeight() / 2, getWidth(), centerY - itemHeight() / 2, paint);
		canvas.drawLine(0, centerY + itemHeight() / 2, getWidth(), centerY + itemHeight() / 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragged = 0;
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			dragged += event.getY() - lastY;
			lastY = event.getY();
			// Dragging down one row height shows the previous item, dragging up the next.
			while (Math.abs(dragged) >= itemHeight()) {
				int step = dragged > 0 ? -1 : 1;
				dragged += step * itemHeight();
				setCurrentItem(currentItem + step);
			}
			return true;
		default:
			return true;
		}
	}
}

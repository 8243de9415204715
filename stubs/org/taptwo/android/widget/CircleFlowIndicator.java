/*
 * Small working replacement for the CircleFlowIndicator of an outside widget library
 * (org.taptwo.android.widget.CircleFlowIndicator), written from its caller (widget.FaceLayout):
 * one small circle per position of its ViewFlow, the shown one filled.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {

	private ViewFlow viewFlow;
	private int current;
	private float radius;
	private Paint active = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint inactive = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context) {
		this(context, null);
	}

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Here the radius and both colours are fixed, and attrs goes only to View, unlike the
		// library's indicator, which reads its radius and colours from XML attributes.
		radius = 3 * context.getResources().getDisplayMetrics().density;
		active.setColor(0xFF888888);
		active.setStyle(Paint.Style.FILL);
		inactive.setColor(0xFF888888);
		inactive.setStyle(Paint.Style.STROKE);
	}

	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		requestLayout();
		invalidate();
	}

	public void onSwitched(View view, int position) {
		current = position;
		requestLayout();
		invalidate();
	}

	private int count() {
		return viewFlow == null ? 0 : viewFlow.getViewsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = (int) (getPaddingLeft() + getPaddingRight() + count() * radius * 4);
		int h = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = count();
		float left = (getWidth() - count * radius * 4) / 2 + radius * 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * radius * 4, y, radius, i == current ? active : inactive);
		}
	}
}

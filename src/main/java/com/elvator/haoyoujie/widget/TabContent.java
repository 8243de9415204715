/*
 * Base for vertical tab pages. The resource constructor inflates R.layout.empty_msg into emptyArea
 * without adding it to the view. It then inflates the given layout to fill the view and calls the
 * empty initialComponent hook for subclasses to override.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;

public class TabContent extends LinearLayout {
	protected LayoutInflater vInflater;
	protected Context vActivity;
	protected View emptyArea;

	public TabContent(Context context, AttributeSet attrs) {
		super(context, attrs);
		vActivity = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public TabContent(Context context) {
		super(context);
		vActivity = context;
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setActivity(Context vActivity) {
		this.vActivity = vActivity;
	}

	public TabContent(Context context, int resourceId) {
		super(context);
		vActivity = context;
		this.vInflater = LayoutInflater.from(context);
		setOrientation(LinearLayout.VERTICAL);
		// Kept unattached for subclasses to show when they need it.
		emptyArea = vInflater.inflate(R.layout.empty_msg, null);

		View child = this.vInflater.inflate(resourceId, null);
		addView(child, new LinearLayout.LayoutParams(-1, -1));
		initialComponent(context);
	}

	/**
	 * Called from the constructor, so overrides run before subclass field initializers and must
	 * not rely on them.
	 */
	protected void initialComponent(Context context) {
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		Log.e("TabView onAttachedToWindow");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		Log.e("TabView onDetachedFromWindow");
	}
}

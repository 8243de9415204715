/*
 * A RelativeLayout with the theme title background and a shared TAG marker; getHeight gives its 55
 * dp height in pixels for other code to use.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.ToolUtils;

public class TitleLayout extends RelativeLayout {

	/**
	 * A single shared object, so a title bar can be found by identity through getTag().
	 */
	public static final Object TAG = new Object();

	public TitleLayout(Context context) {
		super(context);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TitleLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Static and takes a context, so it can be called before any instance exists; it does not
	 * override View.getHeight().
	 */
	public static int getHeight(Context context) {
		return ToolUtils.dip2px(context, 55);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.theme_title_black);
		setTag(TAG);
	}

}

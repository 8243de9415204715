/*
 * A LinearLayout with no behaviour of its own; its two constructors let it be created in code or
 * inflated from XML.
 */
package com.elvator.haoyoujie.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 聊天界面的根布局
 */
public class ChatLayout extends LinearLayout {

	public ChatLayout(Context context) {
		super(context);
	}

	public ChatLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

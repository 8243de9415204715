/*
 * A TextView that reports itself focused at all times, so focus-dependent drawing such as marquee
 * scrolling keeps running.
 */
package com.elvator.haoyoujied.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ZujiTextView extends TextView {

	public ZujiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}

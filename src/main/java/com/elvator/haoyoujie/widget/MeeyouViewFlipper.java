/*
 * A FrameLayout subclass that adds only the two standard constructors.
 */
package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MeeyouViewFlipper extends FrameLayout{

	public MeeyouViewFlipper(Context context) {
		super(context);
	}
	
	public MeeyouViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

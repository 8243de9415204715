/*
 * A plain Button that can only be created from code.
 */
package com.elvator.haoyoujie.custom;

import android.content.Context;
import android.widget.Button;

/**
 * 文字表情面板里的按钮
 */
public class MyButton extends Button {

	public MyButton(Context context) {
		super(context);
	}
}

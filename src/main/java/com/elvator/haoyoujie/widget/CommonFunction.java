package com.elvator.haoyoujie.widget;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shared helpers of the widgets.
 */
public class CommonFunction {

	/**
	 * Closes the soft keyboard opened for the window that holds view.
	 */
	public static void hideInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// With a detached view the window token is null and nothing is hidden.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}

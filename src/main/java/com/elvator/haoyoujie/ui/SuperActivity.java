package com.elvator.haoyoujie.ui;

import java.util.Stack;

import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the main screen: it shows one content view at a time in the side bar's content area
 * and keeps the views shown since the last side bar switch on a stack (the side bar clears it).
 */
public class SuperActivity extends BaseActivity {

	private Stack<View> stack = new Stack<View>();

	/**
	 * This is the live stack; the side bar clears it through this getter.
	 */
	public Stack<View> getStack() {
		return stack;
	}

	public SuperActivity getActivity() {
		return this;
	}

	/**
	 * Replaces what the container shows with view and puts view on top of the stack.
	 */
	public void showView(ViewGroup container, View view) {
		container.removeAllViews();
		// -1 is MATCH_PARENT, so the view fills the container.
		container.addView(view, new ViewGroup.LayoutParams(-1, -1));
		// Every call pushes, so showing the same view twice puts it on the stack twice; nothing in
		// this class pops.
		stack.push(view);
	}

	/**
	 * The view shown last, or null before any is shown or after the stack was cleared.
	 */
	public View getCurrentView() {
		return stack.isEmpty() ? null : stack.peek();
	}
}

package com.elvator.haoyoujie.bean;

import android.widget.BaseAdapter;

/** One page of the face panel: its index and the adapter that shows its faces. */
public class Section {
	public int index;
	/**
	 * Held by reference: changes made through the adapter show on this page.
	 */
	public BaseAdapter adapter;
}

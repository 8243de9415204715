/*
 * Declares item-count and row-view calls, as on an Android adapter.
 */
package com.elvator.haoyoujie.adapter;

import android.view.View;
import android.view.ViewGroup;

public interface Adapter {

	public int getCount();
	
	public View getView(int position, View view, ViewGroup group);
}

/*
 * Shows a grid of tag labels, each on a background color picked from Const.colors by position. The
 * ids list supplies the numeric item id for each label.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Const;

import java.util.ArrayList;

public class InterAdapter extends BaseAdapter {
	public ArrayList<String> alls;
	public Context context;
	/**
	 * Must match alls in length and order, and each entry must parse as a long, or getItemId
	 * throws.
	 */
	public ArrayList<String> ids;

	public InterAdapter(Context con, ArrayList<String> list, ArrayList<String> ids) {
		alls = list;
		context = con;
		this.ids = ids;
	}

	public int getCount() {
		return alls.size();
	}

	public Object getItem(int position) {
		return alls.get(position);
	}

	public long getItemId(int position) {
		return Long.parseLong(ids.get(position));
	}

	/**
	 * Keeps the holder in the view tag so that a reused view skips the lookups. Any exception
	 * while binding, such as Const.colors having fewer than seven entries, is printed and the item
	 * keeps whatever it showed before.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		HomeViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HomeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_inter_item, null);
			viewHolder.Xingqu_tag_bg = (FrameLayout) convertView.findViewById(R.id.frame_inter_bg);
			viewHolder.Xingqu_tag_name = (TextView) convertView.findViewById(R.id.inter_text_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HomeViewHolder) convertView.getTag();
		}
		try {
			viewHolder.Xingqu_tag_name.setText(alls.get(position));
			viewHolder.Xingqu_tag_bg.setBackgroundColor(Const.colors[getRadom(position)]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	/**
	 * Cycles through indices 0 to 6, shifted by one: position 0 gets color 1, position 5 gets
	 * color 6, and position 6 wraps to 0.
	 */
	public int getRadom(int postion) {
		return (postion + 1) % 7;
	}

	/**
	 * Holds the two child views, found once for each inflated item.
	 */
	static class HomeViewHolder {
		private FrameLayout Xingqu_tag_bg;
		private TextView Xingqu_tag_name;

	}
}

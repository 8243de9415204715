/*
 * Shows tag entries held as JSONObjects in a grid, each as a tagname label on a coloured frame.
 * Rows reuse their views through a holder kept in the view tag. The colour comes from Const.colors
 * indexed by getRadom, so colours cycle by position and repeat every seven items.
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

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XingQuAdapter extends BaseAdapter {

	public Context context;
	public List<JSONObject> alls;

	public XingQuAdapter(Context con, List<JSONObject> list) {
		super();
		this.alls = list;
		this.context = con;

	}


	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids come from each object's id field, and optLong yields 0 when it is missing.
		return alls.get(position).optLong("id");
	}

	static class HomeViewHolder {
		 private FrameLayout Xingqu_tag_bg;
		 private TextView Xingqu_tag_name;
	

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HomeViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new HomeViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.gridview_inter_item, null);
			viewHolder.Xingqu_tag_bg=(FrameLayout) convertView.findViewById(R.id.frame_inter_bg);
			viewHolder.Xingqu_tag_name = (TextView) convertView.findViewById(R.id.inter_text_tag);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (HomeViewHolder) convertView.getTag();
		}

		// A missing tagname makes getString throw before the colour is set, so the exception is
		// printed and the row keeps the text and colour of the recycled view.
		try {
			 viewHolder.Xingqu_tag_name.setText(alls.get(position).getString("tagname"));
			viewHolder.Xingqu_tag_bg.setBackgroundColor(Const.colors[getRadom(position)]);

		} catch (JSONException e) {
			e.printStackTrace();
		}


		return convertView;
	}


	/**
	 * Maps a position to a colour slot 0 to 6 by (position+1)%7, so position 6 gives 0 and
	 * position 7 gives 1; Const.colors therefore needs at least seven entries.
	 */
	public int getRadom(int postion){
		return (postion+1)%7;
	}
}

/*
 * Fills a grid of people from JSON objects, showing each one's head picture and nick. Cells are
 * recycled through ViewHolder. Every bind resizes the icon and either loads a 160-sized variant of
 * the head picture or shows the placeholder.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.haoyoujie.control.ImageLoader;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.FileUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FunctionPersonAdapter extends BaseAdapter {

	static class ViewHolder {
		private ImageView friend_headicon;
		private TextView friend_text;
	}

	public ArrayList<JSONObject> list;
	public Context con;
	/**
	 * Pixel size used for both the width and the height of each cell's icon.
	 */
	public int height;

	public FunctionPersonAdapter(Context con, ArrayList<JSONObject> list, int item_h) {
		this.list = list;
		this.con = con;
		this.height = item_h;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder view;

		if (convertView == null) {
			convertView = LayoutInflater.from(con).inflate(R.layout.gridview_item_fun, null);
			view = new ViewHolder();
			view.friend_headicon = (ImageView) convertView.findViewById(R.id.fun_image_item);
			view.friend_text = (TextView) convertView.findViewById(R.id.fun_item_name);
			convertView.setTag(view);
		} else {
			view = (ViewHolder) convertView.getTag();
		}
		// The icon's parent must be a FrameLayout for these layout params to apply. They are reset
		// on each bind, so recycled cells also get the size.
		view.friend_headicon.setLayoutParams(new FrameLayout.LayoutParams(height, height));
		try {
			String imgUrl = null;
			// getString throws when the key is missing, and the catch below then leaves the cell's
			// previous content in place.
			if (!list.get(position).getString("head").equals(""))
				imgUrl = list.get(position).getString("head");
			if (imgUrl != null) {
				// The suffix goes before the kept extension, so a head of /p/x.jpg becomes the
				// base path plus /p/x_160.jpg.
				String add_url = "http://open.sample.example/api" + imgUrl.substring(0, imgUrl.lastIndexOf(".")) + "_160"
						+ imgUrl.substring(imgUrl.lastIndexOf("."));
				FileUtils.setImage(con, add_url, view.friend_headicon, ImageLoader.loader,R.drawable.imag_icon);

			} else {
				// With an empty head the placeholder is set, so a recycled cell does not keep the
				// previous picture.
				view.friend_headicon.setImageResource(R.drawable.imag_icon);
			}
			view.friend_text.setText(list.get(position).getString("nick"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}

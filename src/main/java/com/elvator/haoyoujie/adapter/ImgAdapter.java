/*
 * Shows a square avatar for each JSON item, loading it from the item's "head" field appended to a
 * fixed API address.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImgAdapter extends ArrayListAdapter<JSONObject> {
	
	/**
	 * Side length in pixels; the constructor replaces it with 40dp, e.g. 120 at a density of 3.
	 */
	int width = 50;
	public ImgAdapter(List<JSONObject> mList, Context mContext, View mListView) {
		super(mList, mContext, mListView);
		width = (int)ToolUtils.dip2px(mContext, 40);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
		} 
		JSONObject obj = mList.get(position);
		// The root of the img_item layout must be an ImageView, or this cast throws
		// ClassCastException.
		ImageView img = (ImageView) convertView;
		// Each view is forced to width by width and stretched with FIT_XY, which ignores the
		// image's aspect ratio. A missing "head" key is logged and the image is left unchanged.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width,width);
		img.setLayoutParams(params);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		try {
			String imagUrl = obj.getString("head");
			String address = "http://api-host.example/api" +imagUrl;
			setImageSrc(img, address,R.drawable.imag_icon);
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
		return convertView;
	}
}

/*
 * Shows local drawable resources in album item rows, each entry being a resource id set straight
 * as the image source, so no loader or URL is involved.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.ToolUtils;

import java.util.List;

public class BgAlbumAdapter extends ArrayListAdapter<Integer>{
	
	int maxSize=0;

	public BgAlbumAdapter(List<Integer> mList, Context mContext, View view) {
		super(mList, mContext, view);
		maxSize=ToolUtils.dip2px(mContext, 100.0f);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item, null);
		}
		// The Integer is unboxed here, so a null entry in the list throws.
		int resId = mList.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.album_item_img);
		img.setImageResource(resId);
		return convertView;
	}

}

/*
 * Shows one picture per JSON item in a gallery, building each address from the item's "pic" field,
 * and reports taps to an optional ClickCallback with the tapped position.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageAdapter_big extends ArrayListAdapter<JSONObject> {
	private ClickCallback cb;
	public ClickCallback getCallback() {
		return cb;
	}
	public void setCallback(ClickCallback cb) {
		this.cb = cb;
	}

	public ImageAdapter_big(List<JSONObject> imageUrls, Context context) {
		super(imageUrls, context);
	}
	public ImageAdapter_big(List<JSONObject> ag, Context co, View listview) {
		super(ag, co,listview);
	}
	/**
	 * Reuses convertView when one is given, and returns null while the list is empty. A missing
	 * "pic" key is logged and the image is left unset. The click listener is reattached on each
	 * call, so a reused view reports its current position.
	 */
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		View v = null;
		if (!mList.isEmpty()) {
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(mContext);
				convertView = inflater.inflate(R.layout.item, null);
			}
			ImageView imageView = (ImageView) convertView.findViewById(R.id.gallery_image);
			try {
				String imagUrl = mList.get(position).getString("pic");
				String address = "http://api-host.example/api/640" +imagUrl;
				setImageSrc(imageView, address, R.drawable.image_default);
			} catch (JSONException e) {
				Log.e(e.getMessage());
			}
			convertView.setClickable(true);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(cb != null){
						cb.callback(position);
					}
				}
			});
			v = convertView;
		}
		return v;
	}

	/**
	 * Receives the position of a tapped item; when no callback is set, taps do nothing.
	 */
	public static interface ClickCallback{
		public void callback(int position);
	}
}

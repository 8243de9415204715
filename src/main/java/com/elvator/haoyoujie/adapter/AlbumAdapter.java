/*
 * Shows album pictures: each row inflates the album item layout and loads its background image
 * from a fixed server path joined with the item's "pic" value, falling back to a default icon.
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

public class AlbumAdapter extends ArrayListAdapter<JSONObject>{

	public AlbumAdapter(List<JSONObject> mList, Context mContext, View view) {
		super(mList, mContext, view);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a missing one is inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.album_item, null);
		}
		JSONObject obj = mList.get(position);
		ImageView img = (ImageView) convertView.findViewById(R.id.album_item_img);
		try {
			// A missing "pic" key throws JSONException, which is only logged, so a recycled row
			// keeps the background it had for its previous item.
			final String imagUrl = obj.getString("pic");
			final String address = "http://open.social.example/api/160"+imagUrl;
			setBackground(img, address, R.drawable.imag_icon);
		} catch (JSONException e) {
			Log.e(e.getMessage());
		}
		return convertView;
	}

}

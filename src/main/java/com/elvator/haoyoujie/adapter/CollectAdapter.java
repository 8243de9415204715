/*
 * Shows collected users, given as JSON objects, in the friend-list row layout: nickname, sex icon,
 * introduction, age, head image, last visit time and distance. All fields are read inside one try
 * block, so a missing or mistyped key logs the error and leaves that field and the ones after it
 * showing what the recycled view held.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectAdapter extends ArrayListAdapter<JSONObject>{

	public CollectAdapter(Context con, List<JSONObject> list, ListView lv) {
		super(list, con, lv);
	}
	
	/**
	 * Same as the base method: appends in place and refreshes.
	 */
	@Override
	public void addMoreData(List<JSONObject> moreStatus) {
		mList.addAll(moreStatus);
		notifyDataSetChanged();
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_friend, null);
			holder.ivItemPortrait = (ImageView) convertView.findViewById(R.id.imageView_friendList);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.textView_item_friend_nick);
			holder.tvItemSex=(ImageView)convertView.findViewById(R.id.iv_sex);
			holder.tvItemLoaction = (TextView) convertView.findViewById(R.id.textView_item_friend_loaction);
			holder.tvItemAddress = (TextView) convertView.findViewById(R.id.textView_item_friend_address);
			holder.tvItemdistance=(TextView)convertView.findViewById(R.id.text_distance);
			holder.tvItemlastvisit=(TextView)convertView.findViewById(R.id.text_lasttime);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		JSONObject obj = mList.get(position);
		try{
			holder.tvItemName.setText(obj.get("nick").toString());
			// Gender is compared as text; only "1" selects sex_nan.
			if (obj.getString("gender").equals("1")) {
				holder.tvItemSex.setImageResource(R.drawable.sex_nan);
			}else{
				holder.tvItemSex.setImageResource(R.drawable.sex_nv);
			}
			holder.tvItemLoaction.setText(obj.getString("introduction"));
			holder.tvItemAddress.setText(StringUtil.formatAge(obj.getInt("birthyear")));
	        
			String imgUrl=null;
			// An empty head value skips the URL and shows the default icon.
			if(!obj.getString("head").equals("")){
				imgUrl ="http://open.social.example/api"+obj.getString("head");
			}
			if (imgUrl != null) {
				// Unlike BlackListAdapter, the extension is dropped and "_160.jpg" always
				// appended, e.g. head "/u/7.png" becomes the prefix plus "/u/7_160.jpg".
				String add_url = new StringBuilder().append(imgUrl.substring(0,imgUrl.lastIndexOf("."))).append("_160.jpg").toString();
				setImageSrc(holder.ivItemPortrait, add_url, R.drawable.imag_icon);
			}else{
				holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
			}
			// lastvisit is read as a long and formatted by TimeUtil.
			holder.tvItemlastvisit.setText(TimeUtil.converTime(obj.getLong("lastvisit")));
			// Distance text is the formatted value followed by a "|" separator.
			holder.tvItemdistance.setText(new StringBuilder().append(StringUtil.formatDistance(obj.getInt("distance"))).append("|").toString());
		}catch(JSONException e){Log.e(e.getMessage());}
		return convertView;
	}
	static class ViewHolder{
		ImageView ivItemPortrait;
		TextView tvItemName;
		ImageView tvItemSex;
		TextView tvItemLoaction;
		TextView tvItemAddress;
		TextView tvItemdistance;
		TextView tvItemlastvisit;
	}
}

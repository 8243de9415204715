/*
 * Binds JSON user records to praise_list_item rows on top of ArrayListAdapter, which supplies
 * mList, mContext and setImageSrc. The isFun flag is fixed at construction and switches two
 * fields. In that mode age comes from "birth_year" instead of "birthyear", and the last text shows
 * "location" instead of a time converted from "newdate". Rows are recycled through ViewHolder
 * tags. A JSONException stops binding that row partway and is only printed.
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
import com.elvator.haoyoujied.util.StringUtil;
import com.elvator.haoyoujied.util.TimeUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserListAdapter extends ArrayListAdapter<JSONObject> {

	/**
	 * Chooses which JSON keys feed the age and the last text. The three-argument constructor
	 * leaves it false.
	 */
	boolean isFun; 
	public UserListAdapter(Context con, List<JSONObject> list, ListView mListView) {
		super(list, con, mListView);
		isFun=false;
	}
	public UserListAdapter(Context con, List<JSONObject> list, ListView mListView,boolean isFun) {
		super(list, con, mListView);
		this.isFun=isFun;
	}

	/**
	 * Only delegates to ArrayListAdapter, so how the new records are appended is decided there.
	 */
	public void addMoreData(List<JSONObject> moreStatus) {
		super.addMoreData(moreStatus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.praise_list_item, null);
			holder = new ViewHolder();
			holder.ivItemPortrait =(ImageView) convertView.findViewById(R.id.imageView_friendList);
			holder.tvItemName = (TextView)convertView.findViewById(R.id.textView_item_friend_nick);
			holder.tvItemSex = (ImageView)convertView.findViewById(R.id.iv_sex);
			holder.tvItemLoaction = (TextView)convertView.findViewById(R.id.textView_item_friend_loaction);
			holder.tvItemAddress = (TextView)convertView.findViewById(R.id.textView_item_friend_address);
			holder.tvItemPraise = (TextView)convertView.findViewById(R.id.text_praisetime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			holder.tvItemName.setText(mList.get(position).get("nick").toString());
			// Any sex value other than "1", an empty one included, shows sex_nv.
			if(mList.get(position).getString("sex").equals("1")){
				holder.tvItemSex.setImageResource(R.drawable.sex_nan);
			}else{
				holder.tvItemSex.setImageResource(R.drawable.sex_nv);
			}
			if(isFun)
			{
				// Only the key differs between the two modes. Both values go through
				// StringUtil.formatAge.
				holder.tvItemAddress.setText(StringUtil.formatAge(mList.get(position).getInt("birth_year")));		
			}
			else
			{
				holder.tvItemAddress.setText(StringUtil.formatAge(mList.get(position).getInt("birthyear")));		
			}
			String imgUrl=null;
			// Here the host prefix is joined before the dot search, so "_160" goes before the last
			// dot of the full URL: a head of "/h/x.png" ends up as "/h/x_160.png".
			if(!mList.get(position).getString("head").equals("")){
				imgUrl="http://img.friends.example/api"+mList.get(position).getString("head");
			}
			if(imgUrl!=null){
				String add_url=imgUrl.substring(0,imgUrl.lastIndexOf("."))+
						"_160"+
						imgUrl.substring(imgUrl.lastIndexOf("."));
				// setImageSrc comes from ArrayListAdapter, with imag_icon as the fallback
				// drawable.
				setImageSrc(holder.ivItemPortrait, add_url, R.drawable.imag_icon);
			}else{
				holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
			}
			holder.tvItemLoaction.setText(mList.get(position).getString("introduction"));
			if(isFun)
			{
				holder.tvItemPraise.setText(mList.get(position).getString("location"));
			}
			else
			{
				// "newdate" is read as a long and turned into display text by TimeUtil.converTime.
				holder.tvItemPraise.setText(TimeUtil.converTime(mList.get(position).getLong("newdate")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}
	static class ViewHolder {
		//头像
		ImageView ivItemPortrait;
		//性别图标
		ImageView tvItemSex;
		//昵称
		TextView tvItemName;
		//简介
		TextView tvItemLoaction;
		//时间或地址
		TextView tvItemPraise;
		//年龄
		TextView tvItemAddress;	
		
	}
	
	
}

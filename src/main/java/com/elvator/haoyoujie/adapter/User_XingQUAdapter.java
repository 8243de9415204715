/*
 * Renders JSON user records in list_view_item_user_xingqu rows, with up to three interest tags per
 * row. Each bind first hides all three tag frames. It then fills name, sex icon, head image, age
 * (the TimeCache current year minus "birth_year") and location. Finally it shows one frame per
 * interest name, at most three, each coloured from Const.colors at an index chosen by getRadom. A
 * JSONException stops the row partway and is only printed, leaving any frames not yet shown
 * hidden.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Const;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_XingQUAdapter extends ArrayListAdapter<JSONObject> {

	public User_XingQUAdapter(Context con, List<JSONObject> list, String keyword , ListView listview) {
		// The keyword goes to the four-argument ArrayListAdapter constructor and is not read in
		// this class.
		super(list, con, listview,keyword);
	}

	public void addMoreData(List<JSONObject> moreStatus) {
		super.addMoreData(moreStatus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_view_item_user_xingqu, null);
			holder = new ViewHolder();
			holder.ivItemPortrait =(ImageView) convertView.findViewById(R.id.imageView_user_xingqu);
			//昵称
			holder.tvItemName = (TextView)convertView.findViewById(R.id.textView_item_user_xingqu_nick);
			holder.tvItemSex = (ImageView)convertView.findViewById(R.id.textView_item_friend_sex);
			//年龄
			holder.tvItemAge = (TextView)convertView.findViewById(R.id.textView_item_user_xingqu_age);
			//地址 
			holder.tvItemLoaction = (TextView)convertView.findViewById(R.id.text_user_info_location);
			
			
			holder.tvItemFrame_0= (FrameLayout)convertView.findViewById(R.id.fra_user_xingqu_0);
			holder.tvItemtext_0=(TextView)convertView.findViewById(R.id.text_xingqu_0);
			holder.tvItemFrame_1= (FrameLayout)convertView.findViewById(R.id.fra_user_xingqu_1);
			holder.tvItemtext_1=(TextView)convertView.findViewById(R.id.text_xingqu_1);
			holder.tvItemFrame_2= (FrameLayout)convertView.findViewById(R.id.fra_user_xingqu_2);
			holder.tvItemtext_2=(TextView)convertView.findViewById(R.id.text_xingqu_2);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvItemFrame_0.setVisibility(View.GONE);
		holder.tvItemFrame_1.setVisibility(View.GONE);
		holder.tvItemFrame_2.setVisibility(View.GONE);
		try {
			holder.tvItemName.setText(mList.get(position).getString("nick"));
			if(mList.get(position).getString("sex").equals("1")){
				holder.tvItemSex.setBackgroundResource(R.drawable.sex_nan);
			}else{
				holder.tvItemSex.setBackgroundResource(R.drawable.sex_nv);
			}
			String imgUrl=null;
			// The has check sends a record without "head" to the default icon instead of throwing
			// into the catch.
			if(mList.get(position).has("head") && !mList.get(position).getString("head").equals("")){
				imgUrl="http://img.friends.example/api"+mList.get(position).getString("head");
			}
			if(imgUrl!=null){
				String add_url=imgUrl.substring(0,imgUrl.lastIndexOf("."))+
						"_160"+
						imgUrl.substring(imgUrl.lastIndexOf("."));
				
				setImageSrc(holder.ivItemPortrait, add_url, R.drawable.imag_icon);
			}else{
				holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
			}
			// Age is a plain subtraction of years with the age suffix appended. A record without
			// "birth_year" throws here, so location and tags stay unset for that row.
			holder.tvItemAge.setText(TimeCache.getInstance().getCurrentYear()-mList.get(position).getInt("birth_year")+"岁");
			holder.tvItemLoaction.setText(mList.get(position).getString("location"));
			// getJSONArray throws if "interest" is missing or is not an array. Control then skips
			// every tag, and all three frames stay hidden from the reset above.
			JSONArray arry=mList.get(position).getJSONArray("interest");
			List<String> list=new ArrayList<String>();
			if(arry!=null&&arry.length()>0)
			{
				list.clear();
				int lenth=arry.length();
				for(int i=0;i<lenth;i++)
				{
					// Names are collected in array order. optString gives an empty string for an
					// element without "name".
					list.add(arry.optJSONObject(i).optString("name"));
				}
			}
			// Tags are taken from the front of the list: the first name fills frame 0 and is
			// removed, the new first fills frame 1, then frame 2. For example, [A, B, C, D] shows
			// A, B and C and drops D, while [A] shows only frame 0. remove deletes the first equal
			// string, which is the one just read at index 0, so a repeated name still fills one
			// slot per occurrence.
			if(list.size()>0)
			{
			     String tag_0=list.get(0);
			     holder.tvItemFrame_0.setBackgroundColor(Const.colors[getRadom()]);
			     // All frames are hidden before binding, so only the frames used by this item are
			     // shown.
			     holder.tvItemFrame_0.setVisibility(View.VISIBLE);
			     holder.tvItemtext_0.setText(tag_0);
			     if(list.remove(tag_0)){
			    	 if(list.size()>0)
			    	{
						String tag_1=list.get(0);
						 holder.tvItemFrame_1.setVisibility(View.VISIBLE);
						 holder.tvItemFrame_1.setBackgroundColor(Const.colors[getRadom()]);
						 holder.tvItemtext_1.setText(tag_1);
						if(list.remove(tag_1)){
							if(list.size()>0)
							{
								String tag_2=list.get(0);
								holder.tvItemFrame_2.setVisibility(View.VISIBLE);
								holder.tvItemFrame_2.setBackgroundColor(Const.colors[getRadom()]);
								holder.tvItemtext_2.setText(tag_2);
							}
						}
						
					}
			    	 
			     }
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}                                                                                       
		return convertView;
	}
	
	class ViewHolder {
		//头像
		ImageView ivItemPortrait;
		//性别
		ImageView tvItemSex;
		//昵称
		TextView tvItemName;
		//地址
		TextView tvItemLoaction;
		//年龄
		TextView tvItemAge;
		
		/**
		 * Three frame and text pairs, one per tag slot, filled strictly in order 0, 1, 2.
		 */
		FrameLayout tvItemFrame_0; 
		TextView tvItemtext_0;
		FrameLayout tvItemFrame_1; 
		TextView tvItemtext_1;
		FrameLayout tvItemFrame_2; 
		TextView tvItemtext_2;
	}
	/**
	 * Math.random() lies in [0, 1), so x lies in [0, 7) and the cast truncates it to an index from
	 * 0 to 6. Each index is about equally likely; 0.99 gives 6.93, which becomes 6.
	 */
	public int getRadom(){
		double x=Math.random()*7;
		return (int)x;
	}
	
}

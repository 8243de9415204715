/*
 * Shows users in friend-list rows with nickname, sex icon, formatted age, location and a head
 * image, plus an optional checkbox per row. When isShowCB is on, each checkbox is set from the
 * user's isChecked flag and clicks report the new state and row position to the callback from
 * setCbcallback. The adapter never writes isChecked, so the callback's owner has to update it for
 * a choice to survive scrolling and rebinding.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvator.haoyoujie.json.bean.User;
import com.elvator.haoyoujie.ui.BlackListAct;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.Log;
import com.elvator.haoyoujied.util.StringUtil;

import java.util.List;

public class BlackListAdapter extends ArrayListAdapter<User>{
	private BlackListAct.CBClickCallback cbcallback;
	/**
	 * Off by default; setShowCB sends no notification, so visible rows change only when they are
	 * bound again.
	 */
	private boolean isShowCB=false;
	public BlackListAdapter(Context con,List<User> list, ListView mListView) {
		super(list, con, mListView);
	}

	public BlackListAct.CBClickCallback getCbcallback() {
		return cbcallback;
	}

	public void setCbcallback(BlackListAct.CBClickCallback cbcallback) {
		this.cbcallback = cbcallback;
	}
	public boolean isShowCB() {
		return isShowCB;
	}

	public void setShowCB(boolean isShowCB) {
		this.isShowCB = isShowCB;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are looked up once per inflated row; the holder is stored as the tag and read back
		// when the row is recycled.
		if(convertView==null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_friend, null);
			holder = new ViewHolder();
			holder.ivItemPortrait = (ImageView) convertView.findViewById(R.id.imageView_friendList);
			holder.tvItemName = (TextView) convertView.findViewById(R.id.textView_item_friend_nick);
			holder.tvItemSex=(ImageView)convertView.findViewById(R.id.iv_sex);
			holder.tvItemLoaction = (TextView) convertView.findViewById(R.id.textView_item_friend_loaction);
			holder.tvItemAddress = (TextView) convertView.findViewById(R.id.textView_item_friend_address);
			holder.tvItemdistance=(TextView)convertView.findViewById(R.id.text_distance);
			holder.tvItemlastvisit=(TextView)convertView.findViewById(R.id.text_lasttime);
			holder.cb_del=(CheckBox)convertView.findViewById(R.id.cb_friendList);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		User obj = mList.get(position);
		holder.tvItemName.setText(obj.getNick());
		int sexType = obj.getSex();
		// Only 1 selects the sex_nan icon; every other value, 0 included, selects sex_nv.
		if (sexType == 1) {
			holder.tvItemSex.setImageResource(R.drawable.sex_nan);
		}else{
			holder.tvItemSex.setImageResource(R.drawable.sex_nv);
		}
		holder.tvItemAddress.setText(StringUtil.formatAge(obj.getBirthyear()));
        
		String imgUrl=null;
		if(!TextUtils.isEmpty(obj.getHeadIcon())){
			imgUrl ="http://open.social.example/api"+obj.getHeadIcon();
		}
		if (imgUrl != null) {
			// Inserts _160 before the last dot of the full URL, e.g. head "/u/7.jpg" becomes the
			// prefix plus "/u/7_160.jpg".
			String add_url = new StringBuilder().append(imgUrl.substring(0,imgUrl.lastIndexOf("."))).append("_160").append(imgUrl.substring(imgUrl.lastIndexOf("."))).toString();
			setImageSrc(holder.ivItemPortrait, add_url, R.drawable.imag_icon);
		}else{
			holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
		}
		holder.tvItemLoaction.setText(obj.getLoc());
		// Both branches set visibility, so a recycled row never keeps the previous row's checkbox
		// state.
		if(isShowCB){
			holder.cb_del.setVisibility(View.VISIBLE);
			if(obj.isChecked){
				holder.cb_del.setChecked(true);
			}else{
				holder.cb_del.setChecked(false);
			}
			// A new listener is attached on every bind so the captured position matches the row's
			// current data; any exception from the callback, including an unset one, is only
			// logged.
			holder.cb_del.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					CheckBox cb=(CheckBox)v;
					try{
						cbcallback.onClick(cb.isChecked(), position);
					}catch(Exception e){Log.e(e.getMessage());}
				}
			});
		}else{
			holder.cb_del.setVisibility(View.GONE);
		}
		return convertView;
	}
	static class ViewHolder{
		CheckBox cb_del;
		ImageView ivItemPortrait;
		TextView tvItemName;
		ImageView tvItemSex;
		TextView tvItemLoaction;
		TextView tvItemAddress;
		TextView tvItemdistance;
		TextView tvItemlastvisit;
	}
}

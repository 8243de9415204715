/*
 * Binds JSON friend records into list_view_item_friend rows. The right-hand texts depend on
 * whether the record carries a distance. With a distance, the row shows last visit time and
 * distance. Without one, it shows a constellation from birth month and day, then either the last
 * visit time or the flower count with a heart icon, chosen by isNew. Holder objects in each row's
 * tag cache view lookups, and JSON errors are logged rather than thrown.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.text.TextUtils;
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

public class Friend_ListAdapter extends ArrayListAdapter<JSONObject> {

    /**
     * Only the four-argument constructor can set this; the other constructors leave it false.
     */
    boolean isNew = false; // 无距离时显示最后访问时间而非鲜花数

    public Friend_ListAdapter(Context context) {

        super(context);
    }

    public Friend_ListAdapter(Context con, List<JSONObject> list, ListView lv) {

        super(list, con, lv);
    }

    public Friend_ListAdapter(Context con, List<JSONObject> list, ListView lv, boolean isNew) {

        super(list, con, lv);
        this.isNew = isNew;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HomeViewHolder_List viewHolder_list;
       
        if (convertView == null) {
        	 viewHolder_list = new HomeViewHolder_List();
                 convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_friend, null);
                 viewHolder_list.friend_nick_list = (TextView) convertView.findViewById(R.id.textView_item_friend_nick);
                 viewHolder_list.friend_hadicon_list = (ImageView) convertView.findViewById(R.id.imageView_friendList);
                 viewHolder_list.friend_sex_list = (ImageView) convertView.findViewById(R.id.iv_sex);
                 viewHolder_list.friend_age_list = (TextView) convertView.findViewById(R.id.textView_item_friend_address);
                 viewHolder_list.friend_distance = (TextView) convertView.findViewById(R.id.text_distance);
                 viewHolder_list.friend_lasttime = (TextView) convertView.findViewById(R.id.text_lasttime);
                 viewHolder_list.friend_jieshao = (TextView) convertView.findViewById(R.id.textView_item_friend_loaction);
                 convertView.setTag(viewHolder_list);
         } else {

                 viewHolder_list = (HomeViewHolder_List) convertView.getTag();
         }
        
        String imgUrl=null;
        
        try {
            // imgUrl stays null for an empty head, which selects the placeholder below.
            if(!mList.get(position).getString("head").equals(""))
            	imgUrl = mList.get(position).getString("head");
            viewHolder_list.friend_age_list.setText(StringUtil.formatAge(mList.get(position).getInt("birthyear")));
            viewHolder_list.friend_jieshao.setText(mList.get(position).getString("introduction"));
            viewHolder_list.friend_nick_list.setText(mList.get(position).getString("nick"));
            viewHolder_list.friend_nick_list.getPaint().setFakeBoldText(true);
            String sex = mList.get(position).getString("sex");
            // Three-way choice: "2" shows sex_nv, "1" shows sex_nan, and anything else clears the
            // image so a recycled row does not keep the previous icon.
            if (sex.equals("2")) {
                viewHolder_list.friend_sex_list.setImageResource(R.drawable.sex_nv);
            } else if (sex.equals("1")) {
                viewHolder_list.friend_sex_list.setImageResource(R.drawable.sex_nan);
            } else {
                viewHolder_list.friend_sex_list.setImageDrawable(null);
            }
            if(imgUrl!=null){
            	 // Inserts "_100" before the last dot of the head path and prepends the fixed
            	 // prefix; the path must contain a '.'.
            	 String add_url = "http://open.sample-service.example/api"+imgUrl.substring(0,imgUrl.lastIndexOf("."))+"_100"+imgUrl.substring(imgUrl.lastIndexOf("."));
                 setImageSrc(viewHolder_list.friend_hadicon_list, add_url,R.drawable.imag_icon);    
            	}
            else{
            	  viewHolder_list.friend_hadicon_list.setImageResource(R.drawable.imag_icon);
            }
            // optString returns an empty string when the key is absent, which sends the record to
            // the branch without a distance instead of throwing.
            String distance = mList.get(position).optString("distance");
            if(!TextUtils.isEmpty(distance)){
            	viewHolder_list.friend_lasttime.setText(TimeUtil.converTime(mList.get(position).getLong("lastvisit")));
				viewHolder_list.friend_distance.setText(StringUtil.formatDistance(mList.get(position)
						.getInt("distance")) + " | ");
				// Clears any heart icon a recycled row may carry from the flower-count branch.
				viewHolder_list.friend_lasttime.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}else{
				// Birth month is reduced by 1 before the lookup, e.g. birthmonth 3 and birthday 21
				// call date2Constellation(2, 21); the result is followed by " | ".
				viewHolder_list.friend_distance.setText(StringUtil.date2Constellation(mList.get(position)
						.getInt("birthmonth") - 1, mList.get(position)
						.getInt("birthday")) + " | ");
				if (isNew) {
					viewHolder_list.friend_lasttime.setText(TimeUtil.converTime(mList
							.get(position).getLong("lastvisit")));
				} else {
					// The flower count is turned into text by concatenating it with an empty
					// string, and the heart icon is placed on its left.
					viewHolder_list.friend_lasttime.setText(mList.get(position)
							.getInt("flowernum") + "");
					viewHolder_list.friend_lasttime.setCompoundDrawablesWithIntrinsicBounds(R.drawable.heart1, 0, 0, 0);
				}
			}
            
        } catch (JSONException e) {

            // Only the message is logged; fields after the failing key keep their recycled values.
            Log.e(e.getMessage());
        }
        return convertView;
    }

    static class HomeViewHolder_List {

        private ImageView friend_hadicon_list;
        private ImageView friend_sex_list;
        private TextView  friend_nick_list;
        private TextView  friend_age_list;
        private TextView  friend_distance;
        private TextView  friend_lasttime;
        private TextView  friend_jieshao;
    }
}

/*
 * Binds JSON friend records from the inherited mList into list_view_item_friend rows. Each row
 * shows nick, a sex icon, age, portrait, introduction, last visit time and distance. A ViewHolder
 * kept in the row's tag avoids repeated findViewById calls on recycled rows. The portrait is
 * fetched through the inherited setImageSrc, with imag_icon as the fallback.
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

public class FriendListAdapter extends ArrayListAdapter<JSONObject> {

    public View pro_more;

    public FriendListAdapter(Context con, List<org.json.JSONObject> list, ListView mListView) {

        super(list, con, mListView);
    }

    @Override
    public void addMoreData(List<JSONObject> moreStatus) {

        super.addMoreData(moreStatus);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // The holder is created and tagged only when a row is inflated; a reused row must already
        // carry that tag, or the cast below fails.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_view_item_friend, null);
            holder = new ViewHolder();
            holder.ivItemPortrait = (ImageView) convertView.findViewById(R.id.imageView_friendList);
            holder.tvItemName = (TextView) convertView.findViewById(R.id.textView_item_friend_nick);
            holder.tvItemSex = (ImageView) convertView.findViewById(R.id.iv_sex);
            holder.tvItemLoaction = (TextView) convertView.findViewById(R.id.textView_item_friend_loaction);
            holder.tvItemAddress = (TextView) convertView.findViewById(R.id.textView_item_friend_address);
            holder.tvItemdistance = (TextView) convertView.findViewById(R.id.text_distance);
            holder.tvItemlastvisit = (TextView) convertView.findViewById(R.id.text_lasttime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset on every bind so a recycled row never reuses the previous record's portrait URL.
        String imgUrl=null;
        try {

            holder.tvItemName.setText(mList.get(position).get("nick").toString());
            // Only "1" selects sex_nan; every other value, including an empty string, shows
            // sex_nv.
            if (mList.get(position).getString("sex").equals("1")) {
                holder.tvItemSex.setImageResource(R.drawable.sex_nan);
            }else{
                holder.tvItemSex.setImageResource(R.drawable.sex_nv);
            }

            // The view with the address id shows the age formatted from birthyear.
            holder.tvItemAddress.setText(StringUtil.formatAge(mList.get(position).getInt("birthyear")));

            // An empty head keeps imgUrl null, so the row falls through to the placeholder image.
            if(!mList.get(position).getString("head").equals(""))
        	 imgUrl = "http://open.sample-service.example/api"+mList.get(position).getString("head");
            if(imgUrl!=null){  
                 // Inserts "_160" before the last dot, e.g. prefix + "/u/a.jpg" becomes prefix +
                 // "/u/a_160.jpg". The URL must contain a '.'; otherwise substring(0, -1) throws
                 // an exception that the JSONException handler does not catch.
                 String add_url=imgUrl.substring(0,imgUrl.lastIndexOf("."))+"_160"+imgUrl.substring(imgUrl.lastIndexOf("."));
                 setImageSrc(holder.ivItemPortrait, add_url,R.drawable.imag_icon);    
                 }
            else{ 
                 holder.ivItemPortrait.setImageResource(R.drawable.imag_icon);
             }
            holder.tvItemLoaction.setText(mList.get(position).getString("introduction"));
            holder.tvItemlastvisit.setText(TimeUtil.converTime(mList.get(position).getLong("lastvisit")));
            // The distance text ends with "|" to separate it from the neighbouring field.
            holder.tvItemdistance.setText(StringUtil.formatDistance(mList.get(position).getInt("distance"))+"|");
        } catch (JSONException e) {

            // A missing or mistyped key stops binding at that field, so later views keep whatever
            // a recycled row showed before.
            e.printStackTrace();
        }
        return convertView;
    }

    static class ViewHolder {

        ImageView ivItemPortrait;
        ImageView tvItemSex;
        TextView  tvItemName;
        TextView  tvItemLoaction;
        TextView  tvItemAddress;
        TextView  tvItemlastvisit;
        TextView  tvItemdistance;
    }
}

/*
 * Binds JSON friend records into square gridview_item cells whose side length is passed in by the
 * caller. Each cell gets a portrait loaded through the inherited setBackground with the GridView,
 * a bottom-aligned name/sex strip, a sex icon and a text field. A HomeViewHolder stored in the
 * cell's tag caches view lookups for recycled cells.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Friend_GridAdapter extends ArrayListAdapter<JSONObject> {

    /**
     * Cell side in pixels; it is used for both dimensions of the portrait and for the width of the
     * bottom strip.
     */
    public int      height;
	/**
	 * Passed through to setBackground on every image load.
	 */
	private GridView gv;

    public Friend_GridAdapter(Context con, List<JSONObject> list, int item_h ,GridView gv) {

        super(list, con);
        this.height = item_h;
        this.gv=gv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        HomeViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new HomeViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
            viewHolder.friend_headicon = (ImageView) convertView.findViewById(R.id.image_item);
            viewHolder.friend_age = (TextView) convertView.findViewById(R.id.text_item_age);
            viewHolder.friend_sex = (ImageView) convertView.findViewById(R.id.imageView_item_sex);
            viewHolder.view_namesex = (RelativeLayout) convertView.findViewById(R.id.view_namesex);
            viewHolder.grid_frame = (FrameLayout) convertView.findViewById(R.id.grid_item_frame);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HomeViewHolder) convertView.getTag();
        }
        String imgUrl=null;
        try {
            // An empty head leaves imgUrl null and the cell shows imag_icon.
            if(!mList.get(position).getString("head").equals(""))
            	imgUrl = mList.get(position).getString("head");
        	if(imgUrl!=null){
        		 // Prepends the fixed service prefix and inserts "_100" before the extension, e.g.
        		 // "/u/1.png" becomes prefix + "/u/1_100.png". The head path must contain a '.'.
        		 String add_url="http://open.sample-service.example/api"+imgUrl.substring(0,imgUrl.lastIndexOf("."))+"_100"+imgUrl.substring(imgUrl.lastIndexOf("."));
        	     setBackground(viewHolder.friend_headicon, add_url, R.drawable.imag_icon,gv); 	
        	     }
        	else{
        		 viewHolder.friend_headicon.setImageResource(R.drawable.imag_icon);
        	 }
            // Layout params are applied on every bind rather than only at inflation, so a cell
            // always matches the current height value.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(height, height);
            viewHolder.friend_headicon.setLayoutParams(params);
            FrameLayout.LayoutParams params_name = new FrameLayout.LayoutParams(height, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            viewHolder.view_namesex.setLayoutParams(params_name);
            // Only "2" selects sex_nv; every other value falls back to sex_nan.
            if (mList.get(position).getString("sex").equals("2")) {
                viewHolder.friend_sex.setBackgroundResource(R.drawable.sex_nv);
            } else {
                viewHolder.friend_sex.setBackgroundResource(R.drawable.sex_nan);
            }
            viewHolder.friend_age.setText(StringUtil.formatAge(mList.get(position).getInt("birthyear")) + "岁");
           viewHolder.friend_age.setText(StringUtil.formatDistance(mList.get(position).getInt("distance")));
        } catch (JSONException e) {
            // A missing key skips the remaining fields of this cell, leaving recycled values in
            // place.
            e.printStackTrace();
        }

        return convertView;
    }

    static class HomeViewHolder {

        private ImageView friend_headicon;
        private ImageView friend_sex;
        private TextView  friend_age;
        private RelativeLayout view_namesex;
        private FrameLayout     grid_frame; 
    }

}

/*
 * Binds a list of JSON user records into a grid of square head icons, each with an age label and a
 * sex icon. getView reuses inflated cells through ViewHolder tags and sizes every icon to the
 * pixel height given at construction. It loads the "_160" variant of the head image through
 * FileUtils with ImageLoader.loader, falling back to imag_icon. Any exception while reading a
 * record is printed and leaves that cell only partly bound.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvator.haoyoujie.control.ImageLoader;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujied.util.FileUtils;
import com.elvator.haoyoujied.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONObject;

public class TuijianPerAdapter extends BaseAdapter{
	/**
	 * Held by reference, so records the caller adds or removes show up once the grid is told to
	 * refresh.
	 */
	public ArrayList<JSONObject> list;
	public Context con;
	/**
	 * Side length in pixels, used as both the width and the height of every head icon.
	 */
	public int height;
	public GridView grid_tag;
	public TuijianPerAdapter(Context con,ArrayList<JSONObject> list,int height,GridView gridview){
		this.list=list;
		this.con=con;
		this.height=height;
		this.grid_tag=gridview;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the record, when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder view=null;
		if(convertView == null){
			convertView = LayoutInflater.from(con).inflate(R.layout.gridview_item, null);
			view = new ViewHolder();
			view.friend_headicon = (ImageView)convertView.findViewById(R.id.image_item);
			view.friend_age  = (TextView)convertView.findViewById(R.id.text_item_age);
			view.friend_sex = (ImageView)convertView.findViewById(R.id.imageView_item_sex);
			convertView.setTag(view);
		} else {
			view=(ViewHolder)convertView.getTag();
		}
		// Layout params are set on every bind, for new and recycled cells alike, so all icons keep
		// the same square size.
		view.friend_headicon.setLayoutParams(new FrameLayout.LayoutParams(height, height));
		try {
			String imgUrl=null;
			// An empty "head" means no photo. getString throws if the key is missing, which jumps
			// to the catch before the icon, age or sex are set.
			if(!list.get(position).getString("head").equals("")) {
				imgUrl=list.get(position).getString("head");
			}
			if(imgUrl!=null) {
				// Inserts "_160" before the last dot, so "/a/b.jpg" becomes "/a/b_160.jpg" after
				// the host prefix. A path with no dot makes lastIndexOf return -1 and substring
				// throw, which the catch below absorbs.
				String add_url="http://img.friends.example/api"+imgUrl.substring(0,imgUrl.lastIndexOf("."))+"_160"+imgUrl.substring(imgUrl.lastIndexOf("."));
				FileUtils.setImage(con, add_url, view.friend_headicon, ImageLoader.loader, R.drawable.imag_icon);
			} else {
				view.friend_headicon.setImageResource(R.drawable.imag_icon);
			}
			view.friend_age.setText(StringUtil.formatAge(list.get(position).getInt("birthyear"))+"岁");
			String sex=list.get(position).getString("sex");
			// "2" shows sex_nv and "1" shows sex_nan. Any other value clears the background so a
			// recycled cell keeps no stale icon.
			if(sex.equals("2")) {
				view.friend_sex.setBackgroundResource(R.drawable.sex_nv);
			}else if(sex.equals("1")){
				view.friend_sex.setBackgroundResource(R.drawable.sex_nan);
			}
			else
			{
				view.friend_sex.setBackgroundDrawable((null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	static class ViewHolder {
		private ImageView friend_headicon;
		private TextView friend_age;
		private ImageView friend_sex;
	}
}

/*
 * Lists cities from a map, showing each value as a row's text while getItem returns the matching
 * key. The constructor copies keys and values into two static lists in the map's iteration order,
 * so index i in both refers to one entry. Each new instance replaces those static lists for every
 * reader of the fields.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvator.haoyoujie.ui.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CityAdapter  extends BaseAdapter{
	Map<String, String> map_city;
	public static List<String> list_city_key;
	public static List<String> list_city_value;
	Context con;
	public CityAdapter(Map<String, String> city,Context con){
		map_city=city;
		this.con=con;
		list_city_key=new ArrayList<String>();
		list_city_value=new ArrayList<String>();
		// Any exception during the copy, such as from a null map, is swallowed, leaving whatever
		// entries were already copied.
		try {
			Iterator<Map.Entry<String, String>> iter = city.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = iter.next();
				String key = entry.getKey();
				list_city_key.add(key);
				String val = entry.getValue();
				list_city_value.add(val);
			}
		} catch (Exception e) {
		}
	}
	@Override
	public int getCount() {
		return list_city_key.size();
	}

	@Override
	public Object getItem(int position) {
		return list_city_key.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(con).inflate(
					R.layout.listview_item_pro, null);
			viewHolder.city_name = (TextView) convertView
					.findViewById(R.id.pro_city_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag(); 
		}
		// A failure to set the text is printed and the row is still returned.
		try {
			viewHolder.city_name.setText(list_city_value.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	static class ViewHolder {
		private TextView city_name;
	}

}

/*
 * Copies a city map into static parallel key and value lists like CityAdapter, but builds a fresh
 * black TextView for every row and recycles nothing. The copy is not wrapped here, so a null map
 * throws from the constructor.
 */
package com.elvator.haoyoujie.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** 用于首页城市的选择 */
public class CityHomeAdapter extends BaseAdapter {
	Map<String, String> map_city;
	public static List<String> list_city_key;
	public static List<String> list_city_value;
	Context con;
	public CityHomeAdapter(Map<String, String> city, Context con) {
		map_city = city;
		this.con = con;
		list_city_key = new ArrayList<String>();
		list_city_value = new ArrayList<String>();
		// Key and value are appended in the same pass, keeping both lists aligned by index.
		Iterator<Map.Entry<String, String>> iter = city.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			String key = entry.getKey();
			list_city_key.add(key);
			String val = entry.getValue();
			list_city_value.add(val);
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
		// convertView is ignored, so a new TextView is created for each row shown.
		TextView text_city = new TextView(con);
		text_city.setText(list_city_value.get(position));
		text_city.setTextColor(Color.BLACK);
		return text_city;
	}
}

/*
 * Provides a search form whose radio groups and province/city spinners fill public string fields,
 * which sendMess then packs into a Bundle of query parameters. Province entries come from
 * MapUtil.map_province behind a leading key "0" entry labelled 不限. Picking a province rebuilds
 * cityList from MapUtil.map_city and swaps in a fresh city adapter. onCheckedChanged turns each
 * radio choice into the string the Bundle uses, and a null field leaves that filter out.
 * initialComponent must have run before sendMess, since it wires every listener and builds both
 * lists.
 */
package com.elvator.haoyoujie.content;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.elvator.haoyoujie.app.TimeCache;
import com.elvator.haoyoujie.bean.Entry;
import com.elvator.haoyoujie.ui.R;
import com.elvator.haoyoujie.widget.SuperView;
import com.elvator.haoyoujied.util.MapUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TSearchCon extends SuperView implements TabMessage,
		RadioGroup.OnCheckedChangeListener {
	// 使用默认的几个Radio
	RadioGroup rg_age, rg_sex, rg_time, rg_ishead;
	// 自定义的spinner
	Spinner sp_city, sp_pro;

	/**
	 * These lists are static, so all instances share them. initProvince and initCity each replace
	 * a list with a new one rather than modifying it.
	 */
	static List<Entry> proList = null, cityList = null;
	ArrayAdapter<Entry> proAdapter, cityAdapter;

	/**
	 * These hold query values exactly as sendMess sends them, and null leaves a filter out.
	 * syear_str and eyear_str are always set or cleared together.
	 */
	public String day_str, ishead_str, sex_str, syear_str, eyear_str,
			city_code, pro_code;

	/**
	 * The city spinner is moved to this index after each rebuild. Nothing in this class changes it
	 * from 0, so the first city is preselected.
	 */
	int num_city = 0;

	public TSearchCon(Context context) {
		super(context, R.layout.t_search_con);
	}

	@Override
	protected void initialComponent(Context context) {
		rg_age = (RadioGroup) findViewById(R.id.rg_age);
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rg_time = (RadioGroup) findViewById(R.id.rg_time);
		rg_ishead = (RadioGroup) findViewById(R.id.rg_ishead);
		sp_city = (Spinner) findViewById(R.id.sp_uc_city);
		sp_pro = (Spinner) findViewById(R.id.sp_uc_pro);

		rg_age.setOnCheckedChangeListener(this);
		rg_ishead.setOnCheckedChangeListener(this);
		rg_sex.setOnCheckedChangeListener(this);
		rg_time.setOnCheckedChangeListener(this);
		// -------------------Province
		initProvince();

		// ----------------------city
		initCity("0");

		proAdapter = new ArrayAdapter<Entry>(getContext(),
				R.drawable.drop_list_hover, proList);
		proAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
		sp_pro.setAdapter(proAdapter);
		int num = 0;
		sp_pro.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// If position is outside proList, the first entry (key "0") is used instead.
					pro_code = proList.get(position).getKey();
				} catch (Exception e) {
					pro_code = proList.get(0).getKey();
				}
				// A new adapter is needed because initCity replaces cityList with a new list
				// object. An old ArrayAdapter would keep showing the previous province's cities.
				initCity(pro_code);
				cityAdapter = new ArrayAdapter<Entry>(getContext(),
						R.drawable.drop_list_hover, cityList);
				cityAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
				sp_city.setAdapter(cityAdapter);
				sp_city.setSelection(num_city, true);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				sp_pro.setSelection(0);
			}

		});
		// The 不限 entry sits at index 0 of proList, so position 0 means no province filter.
		sp_pro.setSelection(num);
		// Map_city改变,随之的add也变化
		cityAdapter = new ArrayAdapter<Entry>(getContext(),
				R.drawable.drop_list_hover, cityList);
		cityAdapter.setDropDownViewResource(R.drawable.drop_list_ys);
		sp_city.setAdapter(cityAdapter);
		sp_city.setSelection(num_city);

		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					// city_code falls back to "1" if position does not index cityList.
					city_code = cityList.get(position).getKey();
				} catch (Exception e) {
					city_code = "1";
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	private void initCity(String pro) {
		// Key "0" is the 不限 province. The city list then holds only a matching 不限 entry, and no
		// map lookup happens.
		if (pro.equals("0")) {
			this.cityList = new ArrayList<Entry>();
			Entry entry = new Entry();
			entry.setKey("0");
			entry.setVal("不限");
			this.cityList.add(entry);
		}
		else {
			MapUtil mapUtil = new MapUtil();
			// Cities are added in the map's entry-set iteration order, one Entry per key/value
			// pair.
			Map<String, String> map_city_now = mapUtil.map_city.get(pro);
			this.cityList = new ArrayList<Entry>();
			Iterator<Map.Entry<String, String>> iter = map_city_now.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String> entry = (Map.Entry<String, String>) iter
						.next();
				String key = entry.getKey();
				String val = entry.getValue();
				Entry aeEntry = new Entry();
				aeEntry.setKey(key);
				aeEntry.setVal(val);
				this.cityList.add(aeEntry);
			}
		}
	}

	private void initProvince() {
		MapUtil mapUtil = new MapUtil();
		this.proList = new ArrayList<Entry>();
		Iterator<Map.Entry<String, String>> iter = mapUtil.map_province.entrySet()
				.iterator();
		Entry entry = new Entry();
		entry.setKey("0");
		entry.setVal("不限");
		this.proList.add(entry);
		while (iter.hasNext()) {
			Map.Entry<String, String> entry1 = (Map.Entry<String, String>) iter
					.next();
			String key = entry1.getKey();
			String val = entry1.getValue();
			Entry aeEntry = new Entry();
			aeEntry.setKey(key);
			aeEntry.setVal(val);
			this.proList.add(aeEntry);
		}

	}

	@Override
	public Bundle sendMess() {
		Bundle m = new Bundle();
		// pro_code is filled by the province spinner's selection callback. Key "0" means no
		// location filter, so province and city are both left out; otherwise city_code goes along
		// with the province.
		if (!pro_code.equals("0")) {
			m.putString("province", pro_code);
			m.putString("city", city_code);
		}
		if (ishead_str != null)
			m.putString("ishead", ishead_str);
		if (syear_str != null) {
			m.putString("sbirthyear", syear_str);
			m.putString("ebirthyear", eyear_str);
		}
		if (day_str != null)
			m.putString("day", day_str);
		if (sex_str != null)
			m.putString("sex", sex_str);
		return m;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkid) {
		// syear：起始出生年,和下面的参数合起来组成18-24岁,eyear:结束出生年
		// day: 最近多少天(1:1天, 3:3天)
		String syear, eyear;
		switch (group.getId()) {
		// 这里用的TimeCache里的年份
		case R.id.rg_age:
			// With current year Y, 18–24 becomes birth years Y-24 to Y-18 and 25–30 becomes Y-30
			// to Y-25. Over 30 becomes 1900 to Y-31.
			if (checkid == R.id.rb_s_age_18) {
				eyear = String
						.valueOf(TimeCache.getInstance().getCurrentYear() - 18);
				syear = String
						.valueOf(TimeCache.getInstance().getCurrentYear() - 24);
				syear_str = syear;
				eyear_str = eyear;
			} else if (checkid == R.id.rb_s_age_25) {
				eyear = String
						.valueOf(TimeCache.getInstance().getCurrentYear() - 25);
				syear = String
						.valueOf(TimeCache.getInstance().getCurrentYear() - 30);
				syear_str = syear;
				eyear_str = eyear;
			} else if (checkid == R.id.rb_s_age_30) {
				eyear = String
						.valueOf(TimeCache.getInstance().getCurrentYear() - 31);
				syear = "1900";
				syear_str = syear;
				eyear_str = eyear;
			} else {
				syear_str = null;
				eyear_str = null;
			}
			break;
		case R.id.rg_sex:
			if (checkid == R.id.rb_s_sex_nan)
				sex_str = "1";
			else if (checkid == R.id.rb_s_sex_nv)
				sex_str = "2";
			else
				sex_str = null;
			break;
		case R.id.rg_ishead:
			// Every id other than the yes button, including a cleared group, sends "2".
			if (checkid == R.id.rb_s_ishead_yes)
				ishead_str = "1";
			else
				ishead_str = "2";
			break;
		case R.id.rg_time:
			if (checkid == R.id.rb_s_time_one)
				day_str = "1";
			else if (checkid == R.id.rb_s_time_three) {
				day_str = "3";
			} else {
				day_str = null;
			}
			break;
		}
	}

}

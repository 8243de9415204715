/*
 * Shows search results built from two parallel string lists passed in the intent, names under
 * "resnames" and addresses under "resaddre", one row per pair. The row the user taps is sent back
 * through the result code, and the screen closes. onCreate calls setView, setContent and
 * setListener in that order, and the later two use the views found by setView.
 */
package com.elvator.haoyoujie.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunAddrList extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	ListView addr_list;
	Button btn_left,btn_right;
	TextView text_center;
	View view_top;
	
	ArrayList<String> addres;
	ArrayList<String> names;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.funaddrlist);
		// The order matters: setContent and setListener use the views that setView looks up.
		setView();
		setContent();
		setListener();
	}
	@Override
	protected void setView() {
		view_top = this.findViewById(R.id.fun_addrlist_top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		addr_list = (ListView) findViewById(R.id.addrlist);
		// Both extras must be present, and names must have at least as many entries as addres,
		// because getData iterates over the addresses.
		addres = this.getIntent().getStringArrayListExtra("resaddre");
		names = this.getIntent().getStringArrayListExtra("resnames");
		SimpleAdapter adapter = new SimpleAdapter(this, 
				getData(addres,names), 
				R.layout.listview_item_address, 
				new String[]{"title","info"}, 
				new int[]{R.id.tv_name,R.id.tv_info});
		addr_list.setAdapter(adapter);
	}
	
	/**
	 * Pairs the entries by index into maps keyed "title" for the name and "info" for the address,
	 * which the adapter binds to tv_name and tv_info.
	 */
	private List<Map<String, Object>> getData(ArrayList<String> addres2,ArrayList<String> names2) {
		 ArrayList<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		 for (int i = 0; i < addres2.size(); i++) {
			 Map<String, Object> map = new HashMap<String, Object>();
			 map.put("title", names2.get(i));
	            map.put("info", addres2.get(i));
	            list.add(map);
		}
	       
	        return list;
	}
	@Override
	protected void setContent() {
		text_center.setText("搜索结果");
		// The hidden right button still gets the click listener, but onClick has no case for it.
		btn_right.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		addr_list.setOnItemClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_top_left:
			this.finish();
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The result code is RESULT_FIRST_USER + the row position, so row 0 is not read as
		// RESULT_CANCELED by the caller.
		this.setResult(RESULT_FIRST_USER + position);
		this.finish();
	}
}

/*
 * The map manager lives on the application object, is created once, and is started and stopped
 * with this screen's resume and pause. A search's places are kept in pois and sent to FunAddrList
 * as two parallel lists of addresses and names. The row number that comes back indexes pois to
 * build the answer, and nothing is returned unless that row is valid.
 */
package com.elvator.haoyoujie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.MyLocation;
import com.elvator.haoyoujie.control.ZujiLocation;

import java.util.ArrayList;

/**
 * Finds the place of an activity: the typed words are searched in the user's city, the places
 * found are listed by FunAddrList, and the one picked goes back as "addr" with "lat" and "lng"
 * in microdegrees.
 */
public class AddorUpdateFunMapAct extends MapActivity implements View.OnClickListener, MKSearchListener {

	/**
	 * Request code for FunAddrList; onActivityResult ignores answers to any other code.
	 */
	public static final int ADDR_LIST = 1;

	View view_top;
	Button btn_left, btn_right, btn_sure;
	TextView text_center;
	EditText edit_serach;
	MapView mMapView;
	MKSearch mSearch;
	ArrayList<MKPoiInfo> pois;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addorupdatefunmap);
		ZujiLocation app = (ZujiLocation) getApplication();
		// Kept on the application, so later openings of this screen reuse the manager instead of
		// creating another.
		if (app.mBMapMan == null) {
			app.mBMapMan = new com.baidu.mapapi.BMapManager(getApplication());
			app.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new ZujiLocation.MyGeneralListener());
		}
		// Started before the map view and the search are tied to the manager.
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, this);

		view_top = findViewById(R.id.fun_map_top);
		btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		btn_right = (Button) view_top.findViewById(R.id.btn_top_right);
		text_center = (TextView) view_top.findViewById(R.id.ww_top_center);
		edit_serach = (EditText) findViewById(R.id.edit_serach);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		mMapView = (MapView) findViewById(R.id.bmapView);
		MyLocation loc = MyLocation.getInstance(this);
		// Degrees to the map's microdegrees: 31.2304 becomes 31230400, and the cast drops any
		// fraction.
		mMapView.getController().setCenter(new GeoPoint((int) (loc.lat * 1E6), (int) (loc.lng * 1E6)));

		text_center.setText("活动地点");
		btn_right.setVisibility(View.GONE);
		btn_left.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	@Override
	protected void onPause() {
		((ZujiLocation) getApplication()).mBMapMan.stop();
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((ZujiLocation) getApplication()).mBMapMan.start();
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_top_left:
			finish();
			break;
		case R.id.btn_sure:
			String key = edit_serach.getText().toString().trim();
			if (TextUtils.isEmpty(key)) {
				Toast.makeText(this, "请输入活动地点", 1000).show();
			} else {
				// Searches only in the user's current city; the answer arrives in onGetPoiResult.
				mSearch.poiSearchInCity(MyLocation.getInstance(this).city, key);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onGetPoiResult(MKPoiResult result, int type, int error) {
		// A non-zero error, no result or no places gives only a toast, and pois keeps any earlier
		// result.
		if (error != 0 || result == null || result.getAllPoi() == null || result.getAllPoi().isEmpty()) {
			Toast.makeText(this, "没有找到该地点", 1000).show();
			return;
		}
		// Kept so that the row picked in FunAddrList can be looked up by index.
		pois = result.getAllPoi();
		ArrayList<String> addres = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		// Both lists follow the order of pois, so row i in FunAddrList is pois.get(i).
		for (MKPoiInfo poi : pois) {
			addres.add(poi.address);
			names.add(poi.name);
		}
		Intent it = new Intent(this, FunAddrList.class);
		it.putStringArrayListExtra("resaddre", addres);
		it.putStringArrayListExtra("resnames", names);
		startActivityForResult(it, ADDR_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// FunAddrList answers RESULT_FIRST_USER + the row picked.
		int pos = resultCode - RESULT_FIRST_USER;
		// For example, the third row comes back as RESULT_FIRST_USER + 2, giving pos 2.
		// RESULT_CANCELED (0) gives -1 and RESULT_OK (-1) gives -2; both are ignored and this
		// screen stays open.
		if (requestCode == ADDR_LIST && pois != null && pos >= 0 && pos < pois.size()) {
			MKPoiInfo poi = pois.get(pos);
			Intent it = new Intent();
			it.putExtra("addr", poi.name);
			// The coordinates go back as microdegree ints, as getLatitudeE6 and getLongitudeE6
			// return them.
			it.putExtra("lat", poi.pt.getLatitudeE6());
			it.putExtra("lng", poi.pt.getLongitudeE6());
			setResult(RESULT_OK, it);
			finish();
		}
	}
}

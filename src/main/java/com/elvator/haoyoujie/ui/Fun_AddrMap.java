/*
 * Shows one place on a Baidu map. onCreate creates and initialises the application's shared
 * BMapManager only if none exists yet, starts it, then hands it to initMapActivity before any map
 * view is used. The "lat" and "lng" degree strings become a GeoPoint in millionths of a degree;
 * the map is centred on it at zoom 15 and gets a one-item PoiOverlay carrying "addr". The manager
 * is stopped in onPause and started in onResume, following this screen in and out of the
 * foreground.
 */
package com.elvator.haoyoujie.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;
import com.umeng.analytics.MobclickAgent;
import com.elvator.haoyoujie.control.ZujiLocation;

import java.util.ArrayList;

/**
 * Shows the place of an activity on the map: "addr" with "lat" and "lng" in degrees (strings).
 */
public class Fun_AddrMap extends MapActivity {

	MapView mMapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fun_addrmap);
		ZujiLocation app = (ZujiLocation) getApplication();
		// A manager already on the application object is reused rather than created and
		// initialised again.
		if (app.mBMapMan == null) {
			app.mBMapMan = new com.baidu.mapapi.BMapManager(getApplication());
			app.mBMapMan.init("YOUR_BAIDU_MAP_KEY", new ZujiLocation.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);

		View view_top = findViewById(R.id.top_fun_addrmap);
		Button btn_left = (Button) view_top.findViewById(R.id.btn_top_left);
		view_top.findViewById(R.id.btn_top_right).setVisibility(View.GONE);
		((TextView) view_top.findViewById(R.id.ww_top_center)).setText(getIntent().getStringExtra("addr"));
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mMapView = (MapView) findViewById(R.id.bmapView);
		// GeoPoint takes integer millionths of a degree: "31.2304" × 1E6 is about 31230400, and
		// the cast truncates any fraction. A missing or non-numeric extra makes parseFloat throw
		// and the screen fails to open.
		GeoPoint point = new GeoPoint((int) (Float.parseFloat(getIntent().getStringExtra("lat")) * 1E6),
				(int) (Float.parseFloat(getIntent().getStringExtra("lng")) * 1E6));
		mMapView.getController().setCenter(point);
		mMapView.getController().setZoom(15);
		// The overlay takes a list, so the single place is wrapped in a one-element list.
		MKPoiInfo mk = new MKPoiInfo();
		mk.address = getIntent().getStringExtra("addr");
		mk.pt = point;
		ArrayList<MKPoiInfo> mks = new ArrayList<MKPoiInfo>();
		mks.add(mk);
		PoiOverlay poiOverlay = new PoiOverlay(this, mMapView);
		poiOverlay.setData(mks);
		mMapView.getOverlays().add(poiOverlay);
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
}

/*
 * Application subclass that owns the map SDK manager for the process: onCreate publishes the
 * instance, then creates the manager and initializes it with a MyGeneralListener, and onTerminate
 * destroys it. getInstance returns null until onCreate runs, and the listener reaches the
 * application through that static field.
 */
package com.elvator.haoyoujie.control;

import android.app.Application;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class ZujiLocation extends Application {
	public BMapManager mBMapMan = null;
	private static ZujiLocation instance;
	
	// 授权Key
	boolean m_bKeyRight = true;

	@Override
	public void onCreate() {
		instance = this;
		mBMapMan = new BMapManager(this);
		mBMapMan.init("YOUR_BAIDU_MAP_KEY",  new MyGeneralListener());
		super.onCreate();
	}

	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
	
	public static ZujiLocation getInstance(){
		return instance;
	}
	
	public static class MyGeneralListener implements MKGeneralListener {	
		@Override
		public void onGetNetworkState(int iError) {
			 // Shown for every network-state callback; iError is not checked.
			 Toast.makeText(ZujiLocation.instance.getApplicationContext(), "请检测您的网络",
			 Toast.LENGTH_LONG).show();

			
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 300: 授权Key错误
			if (iError == 300) {
				 Toast.makeText(ZujiLocation.instance.getApplicationContext(),
				 "输入KEY", Toast.LENGTH_LONG).show();
				ZujiLocation.instance.m_bKeyRight = false;
			}
		}

		
	}
}

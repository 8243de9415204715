package com.elvator.haoyoujie.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.elvator.haoyoujie.TestServer;

@RunWith(RobolectricTestRunner.class)
public class MyLocationTest {

	/** The fix of the location setting is parsed into province and city and sent to the server. */
	@Test
	public void locatesParsesTheAddressAndReportsThePosition() throws Exception {
		JSONObject me = TestServer.signIn(RuntimeEnvironment.getApplication(), "loc@example.com",
				"定位", "123456");
		MyLocation loc = MyLocation.getInstance(RuntimeEnvironment.getApplication());
		loc.mpid = null; // the singleton may hold an earlier test's answer
		loc.getLocation();
		// Up to 200 rounds of 50 ms, about ten seconds. The position and the codes arrive
		// separately through the main looper, so it is idled each round until both are set.
		for (int i = 0; i < 200 && (loc.mpid == null || loc.city_code == null); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		assertEquals(22.540503, loc.lat, 1e-6);
		assertEquals("广东", loc.province);
		assertEquals("深圳", loc.city);
		assertEquals("44", loc.province_code);
		assertEquals("3", loc.city_code);
		assertTrue(loc.mpid, loc.mpid.startsWith(me.getString("uid") + "-"));

		// a province the city table lacks: no city code, the rest as before
		System.setProperty("location.fix", "31.230416,121.473701,上海市黄浦区南京东路");
		try {
			loc.mpid = null;
			loc.getLocation();
			// TestServer.await is used instead of the loop above; the province check keeps an
			// answer still pending from the first fix from ending the wait.
			TestServer.await(() -> loc.mpid != null && "上海".equals(loc.province));
		} finally {
			System.clearProperty("location.fix");
		}
		// Concatenation prints a null city code as "null", so one assert checks both codes, e.g.
		// "31 null".
		assertEquals("31 null", loc.province_code + " " + loc.city_code);
	}
}

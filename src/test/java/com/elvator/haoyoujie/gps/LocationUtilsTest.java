package com.elvator.haoyoujie.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.elvator.haoyoujie.control.ZujiLocation;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {

	/** Tiananmen: Google (GCJ-02) 39.908692,116.397477 is Baidu (BD-09) about 39.9150,116.4039. */
	@Test
	public void googleToBaiduShiftsToBaiduCoordinates() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ZujiLocation);
		LocationUtils.SItude g = new LocationUtils.SItude();
		g.latitude = "39.908692";
		g.longitude = "116.397477";
		LocationUtils.SItude b = LocationUtils.googleToBaidu(g);
		assertEquals(39.9150, Double.parseDouble(b.latitude), 1e-4);
		assertEquals(116.4039, Double.parseDouble(b.longitude), 1e-4);
	}
}

package com.elvator.haoyoujie.gps;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The phone's cell radio, which CellLocationManager positions by.
 */
public class CellInfoManager {
	TelephonyManager telephony;

	public CellInfoManager(Context context) {
		// Fetches the platform's telephony service from the given context.
		telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}

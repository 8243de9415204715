package com.elvator.haoyoujied.util;

import android.content.Context;
import android.os.Environment;

public class ToolUtils {
	/** dp to pixels for this screen, rounded. */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to nearest for positive values: 10dp at density 1.5 is 15px, 3dp gives
		// 5 (4.5 rounds up).
		return (int) (dpValue * scale + 0.5f);
	}

	/** Whether external storage (the SD card) is mounted for writing. */
	public static boolean isHasSDcare() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}

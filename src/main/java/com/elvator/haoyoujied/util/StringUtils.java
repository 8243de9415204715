package com.elvator.haoyoujied.util;

import java.util.ArrayList;

public class StringUtils {
	/** Joins the items with "," as the server takes a list: [a, b] gives "a,b". */
	public static String ArrToString(ArrayList<?> list) {
		StringBuilder sb = new StringBuilder();
		// A null or empty list gives ""; each item goes in by its string value, so a null item
		// reads "null".
		if (list != null) {
			for (Object o : list) {
				if (sb.length() > 0) {
					sb.append(",");
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}
}

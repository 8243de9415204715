/*
 * Collects every match of a regular expression in a text with where it starts and ends, for
 * callers that place something over those ranges.
 */
package com.elvator.haoyoujied.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {
	/** Every match of the pattern in the text: "phrase", "startIndex" and "endIndex" (exclusive). */
	public static List<HashMap<String, Object>> getStartAndEndIndex(String text, Pattern pattern) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Matcher m = pattern.matcher(text);
		// find() resumes after the previous match, so matches never overlap; a text without a
		// match gives an empty list.
		while (m.find()) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phrase", m.group());
			map.put("startIndex", m.start());
			map.put("endIndex", m.end());
			list.add(map);
		}
		return list;
	}
}

package com.elvator.haoyoujied.util;

import java.util.regex.Pattern;

import com.elvator.haoyoujie.app.TimeCache;

/** Input checks and the text formats the lists and profiles show. */
public class StringUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9_.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	/**
	 * One or more CJK ideographs, Latin letters, digits or underscores; an empty nick fails.
	 */
	private static final Pattern NICK = Pattern.compile("^[\u4e00-\u9fa5A-Za-z0-9_]+$");

	private static final String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座",
			"双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };
	/** The day of each month (January first) on which its second sign begins. */
	private static final int[] SIGN_START_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	/** The four cities that are provinces of their own: their districts stand for the city. */
	private static final String[] MUNICIPALITIES = { "北京", "天津", "上海", "重庆" };

	public static boolean isEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/** 昵称只能包含中英文,数字,下划线 */
	public static boolean isNick(String nick) {
		return nick != null && NICK.matcher(nick).matches();
	}

	/** The age for a birth year, by the server's current year. */
	public static String formatAge(int birthYear) {
		if (birthYear <= 0) {
			return "";
		}
		return String.valueOf(TimeCache.getInstance().getCurrentYear() - birthYear);
	}

	/** A distance in metres: "850米" below a kilometre, "1.2公里" from there. */
	public static String formatDistance(int meter) {
		if (meter < 1000) {
			return meter + "米";
		}
		// 1234 gives "1.2公里"; 999 still gives "999米".
		return String.format("%.1f公里", meter / 1000f);
	}

	/** The sign for a zero-based month (0 = January) and a day of the month. */
	public static String date2Constellation(int month, int day) {
		// Wraps the month into 0..11, so 12 is January and -1 is December.
		int m = ((month % 12) + 12) % 12;
		// Before the start day the month's first sign holds, from it on the next: January 19 gives
		// 摩羯座, January 20 gives 水瓶座.
		return day < SIGN_START_DAY[m] ? CONSTELLATIONS[m] : CONSTELLATIONS[(m + 1) % 12];
	}

	/** The province of an address such as "广东省深圳市南山区…", without 省/市: "广东". */
	public static String formatPro(String address) {
		if (address == null) {
			return null;
		}
		// Every "中国" is removed, so "中国广东省…" reads as "广东省…".
		String addr = address.replace("中国", "").trim();
		// Municipalities go first because "北京市…" has neither 省 nor 自治区.
		for (String m : MUNICIPALITIES) {
			if (addr.startsWith(m)) {
				return m;
			}
		}
		// The earliest of 省 or 自治区 ends the province: "广西壮族自治区南宁市" gives "广西壮族".
		int end = firstOf(addr, "省", "自治区");
		if (end != -1) {
			return addr.substring(0, end);
		}
		for (String p : new String[] { "内蒙古", "广西", "西藏", "宁夏", "新疆", "香港", "澳门" }) {
			if (addr.startsWith(p)) {
				return p;
			}
		}
		// Without any mark, the first two characters, or the whole text when it is shorter.
		return addr.length() >= 2 ? addr.substring(0, 2) : addr;
	}

	/**
	 * The city of an address, without 市: "广东省深圳市南山区" gives "深圳". For 北京, 天津, 上海 and 重庆
	 * the district stands for the city: "北京市朝阳区…" gives "朝阳".
	 */
	public static String formatCity(String address) {
		if (address == null) {
			return null;
		}
		String addr = address.replace("中国", "").trim();
		String pro = formatPro(addr);
		// formatPro always returns a prefix of addr, so cutting its length leaves the text after
		// the province.
		String rest = addr.substring(pro.length());
		// Only the first matching mark is dropped; for a municipality that is 市, which leaves the
		// district: "北京市朝阳区" gives "朝阳区" here.
		for (String s : new String[] { "省", "自治区", "市" }) {
			if (rest.startsWith(s)) {
				rest = rest.substring(s.length());
				break;
			}
		}
		int end = firstOf(rest, "市", "区", "县", "州", "盟");
		// A mark at the very start, or none at all, leaves rest whole.
		return end > 0 ? rest.substring(0, end) : rest;
	}

	/**
	 * The earliest index of any of the marks in s, -1 when none occurs.
	 */
	private static int firstOf(String s, String... marks) {
		int best = -1;
		for (String m : marks) {
			int i = s.indexOf(m);
			if (i != -1 && (best == -1 || i < best)) {
				best = i;
			}
		}
		return best;
	}

	/** Undoes one level of HTML escaping (&amp;lt; becomes &lt;, &lt; becomes <). */
	public static String decode(String s) {
		if (s == null) {
			return null;
		}
		// &amp; goes last so "&amp;lt;" stops at "&lt;" instead of going on to "<".
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/** The text of an HTML fragment: escapes undone, tags dropped. */
	public static String stripHtml(String s) {
		if (s == null) {
			return null;
		}
		// Escapes are undone first, so an escaped tag such as "&lt;b&gt;" is dropped as well.
		return decode(s).replaceAll("<[^>]*>", "");
	}

	/** The parts of a system message's format text, separated by "|" (the first is the title). */
	public static String[] formatSysMess(String format) {
		if (format == null) {
			return new String[] { "" };
		}
		// Limit -1 keeps trailing empty parts: "a||" gives three parts, not one.
		return format.split("\\|", -1);
	}
}

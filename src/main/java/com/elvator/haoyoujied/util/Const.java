package com.elvator.haoyoujied.util;

public class Const {
	/** Indexed by the sex the server keeps: 1 男, 2 女. */
	public static final String[] SEX = { "保密", "男", "女" };
	/** Indexed by the ismarry the server keeps. */
	public static final String[] ISMARRY = { "保密", "单身", "恋爱中", "已婚" };
	/** Background colours of interest tags (indexed 0 to 6). */
	public static final int[] colors = { 0xFFF39800, 0xFF8FC31F, 0xFF00A0E9, 0xFFE4007F,
			0xFF920783, 0xFF13B5B1, 0xFFEB6100 };
}

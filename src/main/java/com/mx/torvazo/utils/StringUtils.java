package com.mx.torvazo.utils;

public class StringUtils {

	/** True for null, "", blank text and the text "null" (how a stored null comes back from the database). */
	public static boolean isEmpty(String str) {
		if (str == null) {
			return true;
		}
		String s = str.trim();
		return s.length() == 0 || "null".equalsIgnoreCase(s);
	}
}

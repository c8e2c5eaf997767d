/*
 * Blank-string checks where null and whitespace-only text both count as empty.
 */
package com.evlanor.fm.common.util;

public class TextHelper {
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}
}

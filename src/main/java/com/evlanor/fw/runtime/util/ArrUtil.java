/*
 * Joins a string array with commas and no spaces; a null array gives null and an empty array gives
 * an empty string.
 */
package com.evlanor.fw.runtime.util;

public class ArrUtil {
	/** {"A","B"} -> "A,B" (renderer의 split(",")과 반대) */
	public static String join(String[] arr) {
		if (arr == null) return null;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < arr.length; i++) {
			if (i > 0) sb.append(",");
			sb.append(arr[i]);
		}
		return sb.toString();
	}
}

package com.evlanor.fw.runtime.util;

public class NumberUtil {
	public static int getInt(Object o) {
		return getInt(o, 0);
	}

	/** Number는 intValue, 그 외는 문자열로 변환하며 비었거나 숫자가 아니면 def. */
	public static int getInt(Object o, int def) {
		if (o == null) return def;
		if (o instanceof Number) return ((Number) o).intValue();
		try {
			return new java.math.BigDecimal(o.toString().trim()).intValue();
		} catch (NumberFormatException e) {
			return def;
		}
	}
}

package com.evlanor.fw.runtime.util;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

public class MapUtil {
	/** 값이 val과 같은 첫 key (코드 Map: 라벨 -> 값 이므로 값으로 라벨을 찾는다) */
	public static Object getKeyByVal(Map map, Object val) {
		if (map == null || val == null) return null;
		for (Object k : map.keySet()) {
			if (isSame(map.get(k), val)) return k;
		}
		return null;
	}

	/** keys의 값이 모두 같으면 true */
	public static boolean isSame(Map m1, Map m2, String[] keys) {
		if (m1 == null || m2 == null || keys == null || keys.length == 0) return false;
		for (String k : keys) {
			if (!isSame(m1.get(k), m2.get(k))) return false;
		}
		return true;
	}

	/** null끼리는 같고, 숫자는 값으로, 그 외는 문자열로 비교한다. (1 == "1" == 1.0) */
	public static boolean isSame(Object o1, Object o2) {
		if (o1 == null || o2 == null) return o1 == o2;
		if (o1.equals(o2)) return true;
		String s1 = o1.toString().trim(), s2 = o2.toString().trim();
		if (s1.equals(s2)) return true;
		try {
			return new BigDecimal(s1).compareTo(new BigDecimal(s2)) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** keys의 값을 복사한다. 값이 없는(null) key는 to의 값을 그대로 둔다 (아직 key가 없는 새 부모 행). */
	public static void copy(Map from, Map to, String[] keys) {
		if (from == null || to == null || keys == null) return;
		for (String k : keys) {
			if (from.get(k) != null) to.put(k, from.get(k));
		}
	}

	/** to에 없는 key만 복사한다. */
	public static void copyNotExist(Map from, Map to) {
		if (from == null || to == null) return;
		for (Object k : from.keySet()) {
			if (!to.containsKey(k)) to.put(k, from.get(k));
		}
	}

	public static Map<String, Object> jsonToMap(String json) {
		return new JSONObject(json).toMap();
	}
}

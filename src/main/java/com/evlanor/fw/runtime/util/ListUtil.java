/*
 * Turns a JSON array string into a list of maps, one per element. A null or blank string gives an
 * empty list, and each element must be a JSON object.
 */
package com.evlanor.fw.runtime.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ListUtil {
	/** JSON 배열 문자열 -> Map 목록 */
	public static List<Map> makeJson2List(String json) {
		List<Map> list = new ArrayList<Map>();
		if (json == null || "".equals(json.trim())) return list;
		JSONArray arr = new JSONArray(json);
		for (int i = 0; i < arr.length(); i++) {
			list.add(arr.getJSONObject(i).toMap());
		}
		return list;
	}
}

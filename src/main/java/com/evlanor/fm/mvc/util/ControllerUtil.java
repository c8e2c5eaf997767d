package com.evlanor.fm.mvc.util;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class ControllerUtil {

	/**
	 * Request parameters as a Map: a name with one value maps to a String, with several to a
	 * String[].
	 */
	public static Map getParam(HttpServletRequest request) {
		Map param = new HashMap();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			String[] values = request.getParameterValues(name);
			if (values.length == 1) {
				param.put(name, values[0]);
			} else {
				param.put(name, values);
			}
		}
		return param;
	}

	/**
	 * {"result": "ok"} plus the values of the given keys taken from param (the keys of the saved
	 * or deleted row). pks may be null.
	 */
	public static Map getSuccessMap(Map param, String... pks) {
		Map result = new HashMap();
		result.put("result", "ok");
		if (pks != null) {
			for (String pk : pks) {
				result.put(pk, param.get(pk));
			}
		}
		return result;
	}

}

package com.evlanor.fw.runtime.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 검색조건용 Map: null이나 빈 문자열을 put하면 저장하지 않고 기존 값을 지운다.
 */
public class NullSkipMap extends HashMap {
	private static final long serialVersionUID = 1L;

	@Override
	public Object put(Object key, Object value) {
		if (value == null || "".equals(value))
			return remove(key);
		return super.put(key, value);
	}

	@Override
	public void putAll(Map m) {
		for (Object k : m.keySet())
			put(k, m.get(k));
	}
}

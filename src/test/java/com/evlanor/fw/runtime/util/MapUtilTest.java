/*
 * Tests for MapUtil and NullSkipMap. They check that isSame compares only the named keys, matching
 * values by value across types, that getKeyByVal does a reverse lookup, and that NullSkipMap drops
 * empty entries.
 */
package com.evlanor.fw.runtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class MapUtilTest {

	@Test
	public void isSameComparesKeysByValueAcrossTypes() {
		Map a = new HashMap();
		a.put("ID", new BigDecimal("1"));
		a.put("NM", "x");
		Map b = new HashMap();
		b.put("ID", "1");
		b.put("NM", "y");
		// Only ID is compared, so BigDecimal 1 and the string "1" match; adding NM fails on x
		// versus y.
		assertTrue(MapUtil.isSame(a, b, new String[] { "ID" }));
		assertFalse(MapUtil.isSame(a, b, new String[] { "ID", "NM" }));
		// A null key array gives false, not a match.
		assertFalse(MapUtil.isSame(a, b, null));
		assertTrue(MapUtil.isSame(null, null));
		assertFalse(MapUtil.isSame("1", null));
		// Scale does not count: 1.0 equals the int 1.
		assertTrue(MapUtil.isSame(new BigDecimal("1.0"), 1));
	}

	@Test
	public void getKeyByValFindsTheLabelOfACode() {
		Map code = new LinkedHashMap();
		code.put("예", "Y");
		code.put("아니오", "N");
		assertEquals("아니오", MapUtil.getKeyByVal(code, "N"));
		assertNull(MapUtil.getKeyByVal(code, "X"));
		assertNull(MapUtil.getKeyByVal(code, null));
	}

	@Test
	public void nullSkipMapDropsEmptyConditions() {
		Map m = new NullSkipMap();
		m.put("A", "1");
		m.put("B", "");
		m.put("C", null);
		assertEquals(1, m.size());
		// An empty value put over an existing key removes that key.
		m.put("A", "");
		assertTrue(m.isEmpty());
		Map src = new HashMap();
		src.put("D", "2");
		src.put("E", null);
		// putAll filters each entry the same way, so only D is kept.
		m.putAll(src);
		assertEquals(1, m.size());
	}
}

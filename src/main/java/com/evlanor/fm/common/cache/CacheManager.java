/*
 * Holds all menu rows in a static map from menu ID to TreeNodeMap, loading it on first access and
 * on each reloadMenu call. A reload builds a new map before replacing the old one and records the
 * time, so callers can compare menuUpdateTime to detect a newer menu set.
 */
package com.evlanor.fm.common.cache;

import com.evlanor.fm.common.CommonDAO;
import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fw.runtime.util.NumberUtil;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 전체 메뉴(FM_MENU + FM_PRGM)를 메뉴 ID별 TreeNodeMap으로 캐시한다.
 */
public class CacheManager {
	private static Map<Integer, TreeNodeMap> menus;
	private static long menuUpdateTime = 0;

	public static TreeNodeMap getMenu(int id) {
		if (menus == null) reloadMenu();
		// An unknown ID gives null.
		return menus.get(id);
	}

	public static long menuUpdateTime() {
		return menuUpdateTime;
	}

	public static synchronized void reloadMenu() {
		try {
			CommonDAO dao = SpringBeanUtil.getContext().getBean(CommonDAO.class);
			List<Map> rows = dao.selectList("com.evlanor.fm.common.cache.Cache.selectAllMenu", new HashMap());
			Map<Integer, TreeNodeMap> result = new HashMap<Integer, TreeNodeMap>();
			for (Map r : rows) {
				// Rows with the same ID leave only the last one in the map.
				result.put(NumberUtil.getInt(r.get("ID")), new TreeNodeMap(r));
			}
			menus = result;
			menuUpdateTime = System.currentTimeMillis();
		} catch (Exception e) {
			// On failure, the exception is rethrown unchecked, and the previous map and update
			// time stay unchanged because they are assigned only after the loop.
			throw new RuntimeException(e);
		}
	}
}

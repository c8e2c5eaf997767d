/*
 * Keeps every common code row in memory as a nested map of group, then language, then label to
 * code value, and answers lookups from it. reload builds a whole new map and only then replaces
 * the field in one assignment, so lookups are never handed a map that is still being filled.
 */
package com.evlanor.fm.common;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 공통코드(FM_CD_GRP, FM_CD, FM_CD_NL)를 메모리에 올려 둔다: 그룹 -> 언어 -> (라벨 -> 값)
 */
@Component("codeHandler")
public class CodeHandler {

	@Autowired
	CommonDAO dao;

	private Map<String, Map<String, Map>> codes = new HashMap<String, Map<String, Map>>();

	@PostConstruct
	public synchronized void reload() throws Exception {
		Map<String, Map<String, Map>> result = new HashMap<String, Map<String, Map>>();
		List<Map> rows = dao.selectList("com.evlanor.fm.common.cache.Cache.selectAllCode", new HashMap());
		for (Map r : rows) {
			String grp = (String) r.get("GRP_CD");
			String lang = (String) r.get("LANG");
			Map<String, Map> byLang = result.get(grp);
			if (byLang == null) result.put(grp, byLang = new HashMap<String, Map>());
			Map m = byLang.get(lang);
			if (m == null) byLang.put(lang, m = new LinkedHashMap());
			// Within one language, codes keep the query's row order. A repeated label keeps its
			// first position but takes the later code.
			m.put(r.get("CD_NM"), r.get("CD"));
		}
		codes = result;
	}

	/** 그룹의 코드 (라벨 -> 값). 없으면 빈 Map */
	public Map getCodeList(String grp, String lang) {
		Map<String, Map> byLang = codes.get(grp);
		Map m = byLang == null ? null : byLang.get(lang);
		// Returns a fresh copy, so callers may change it without touching the cache.
		return m == null ? new LinkedHashMap() : new LinkedHashMap(m);
	}

	/** 전체 코드의 복사본 */
	public Map getAllList() {
		// Only the outer map is copied; the per-group maps inside it are the cached ones.
		return new HashMap(codes);
	}
}

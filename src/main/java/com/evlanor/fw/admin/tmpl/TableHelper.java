/*
 * Caches FM_TABLE rows in a static map shared by all instances and guarded by synchronizing on
 * that map; getInstance returns a new wrapper around the given DAO on every call. Field rows are
 * never cached. deleteTableInfo evicts a table and its parent, so the next getTableInfo reloads
 * them.
 */
package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Table 메타정보 캐시
 */
public class TableHelper {
	/** TABLE_NM -> FM_TABLE 행 (필드는 캐시하지 않고 매번 읽는다) */
	private static final Map<String, Map> tableInfos = new HashMap<String, Map>();

	private final BaseDAO dao;

	private TableHelper(BaseDAO dao) {
		this.dao = dao;
	}

	public static TableHelper getInstance(BaseDAO dao) {
		return new TableHelper(dao);
	}

	/** FM_TABLE 행 (없으면 빈 Map) */
	public Map getTableInfo(String tableNm) throws Exception {
		synchronized (tableInfos) {
			Map info = tableInfos.get(tableNm);
			if (info == null) {
				info = new HashMap();
				info.put("TABLE_NM", tableNm);
				// A table with no row is still cached as a map holding only TABLE_NM, so later
				// calls do not query again; its TITLE is then null.
				Map row = dao.selectOne("com.evlanor.fm.Base.selectTableInfo", info);
				if (row != null) info.putAll(row);
				tableInfos.put(tableNm, info);
			}
			// Returns the cached map itself, so a caller that changes it changes what every later
			// caller sees.
			return info;
		}
	}

	/** 테이블의 FM_FIELD 행 (ODR 순) */
	public List<Map> getFields(String tableNm) throws Exception {
		Map p = new HashMap();
		p.put("TABLE_NM", tableNm);
		return dao.selectList("com.evlanor.fm.Base.selectTableFields", p);
	}

	public void deleteTableInfo(String tableNm, String parTableNm) {
		synchronized (tableInfos) {
			tableInfos.remove(tableNm);
			if (parTableNm != null) tableInfos.remove(parTableNm);
		}
	}
}

package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

/**
 * Table 메타정보 캐시
 */
public class TableHelper {
	private final BaseDAO dao;

	private TableHelper(BaseDAO dao) {
		this.dao = dao;
	}

	public static TableHelper getInstance(BaseDAO dao) {
		return new TableHelper(dao);
	}

	public void deleteTableInfo(String tableNm, String parTableNm) {
	}
}

package com.evlanor.fw.admin.db;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.sql.Connection;
import java.util.List;
import java.util.Map;

/**
 * JDBC metadata로 FM_TABLE, FM_FIELD 행을 만든다.
 */
public class MetaFromDB {
	private final BaseDAO dao;
	private final Connection conn;
	private final String schema;

	public MetaFromDB(BaseDAO dao, Connection conn, String schema) {
		this.dao = dao;
		this.conn = conn;
		this.schema = schema;
	}

	public void insertDB(String tableNm, Map otherInfo, boolean isOverwrite) throws Exception {
		throw new UnsupportedOperationException("insertDB");
	}

	public List<Long> insertDBFromQuery(String tableNm, String query) throws Exception {
		throw new UnsupportedOperationException("insertDBFromQuery");
	}
}

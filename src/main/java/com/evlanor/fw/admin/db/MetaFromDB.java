/*
 * Builds FM_TABLE and FM_FIELD rows from JDBC metadata, taken either from a table's columns or
 * from the result columns of a query. Both paths first make sure the FM_TABLE row exists. Each
 * column then becomes a field map through newField and is inserted unless a field of that name
 * already exists. The DAO, connection and schema come from the caller, and the connection is not
 * closed here.
 */
package com.evlanor.fw.admin.db;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * JDBC metadata로 FM_TABLE, FM_FIELD 행을 만든다.
 */
public class MetaFromDB {
	/**
	 * Prefix of every statement id used here, for example "com.evlanor.fm.Base.insertField".
	 */
	private static final String NS = "com.evlanor.fm.Base.";

	private final BaseDAO dao;
	private final Connection conn;
	private final String schema;

	public MetaFromDB(BaseDAO dao, Connection conn, String schema) {
		this.dao = dao;
		this.conn = conn;
		this.schema = schema;
	}

	/**
	 * 테이블의 컬럼마다 FM_FIELD 행을 만든다 (없는 FM_TABLE 행도). 이미 있는 필드는 isOverwrite일 때만 타입, 필수, PK, 크기, 순서를 고친다.<br>
	 * 이름 그대로 없으면 대문자 이름으로 찾고, 그 이름을 otherInfo의 TABLE_NM에 넣는다.
	 */
	public void insertDB(String tableNm, Map otherInfo, boolean isOverwrite) throws Exception {
		DatabaseMetaData md = conn.getMetaData();
		List<Map> cols = readColumns(md, tableNm);
		// Example: "fm_user" finds no columns, so "FM_USER" is tried and written back into
		// otherInfo. A name already in upper case is looked up only once.
		if (cols.isEmpty() && !tableNm.equals(tableNm.toUpperCase())) {
			tableNm = tableNm.toUpperCase();
			cols = readColumns(md, tableNm);
			otherInfo.put("TABLE_NM", tableNm);
		}
		if (cols.isEmpty())
			throw new Exception("Table not found: " + tableNm);

		Set<String> pks = new HashSet<String>();
		// Primary keys are read with the same schema and the resolved name, so PK_YN reflects the
		// name that matched.
		ResultSet rs = md.getPrimaryKeys(null, schema, tableNm);
		while (rs.next()) pks.add(rs.getString("COLUMN_NAME"));
		rs.close();

		Object userId = otherInfo.get("_USER_ID_");
		insertTable(tableNm, (String) otherInfo.get("TITLE"), (String) otherInfo.get("PAR_TABLE_NM"), userId);

		for (Map f : cols) {
			f.put("TABLE_NM", tableNm);
			// This replaces the "N" that newField set.
			f.put("PK_YN", pks.contains(f.get("DB_FIELD_NM")) ? "Y" : "N");
			f.put("_USER_ID_", userId);
			Map old = dao.selectOne(NS + "selectFieldByName", f);
			if (old == null) {
				dao.insert(NS + "insertField", f);
			} else if (isOverwrite) {
				f.put("FIELD_ID", old.get("FIELD_ID"));
				dao.update(NS + "updateFieldMeta", f);
			}
		}
	}

	/**
	 * 쿼리 결과 컬럼 중 테이블에 아직 없는 것을 FM_FIELD에 넣고, 새 FIELD_ID 목록을 돌려준다 (쿼리는 실행하지 않는다).
	 */
	public List<Long> insertDBFromQuery(String tableNm, String query) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		// The query is only prepared; its result columns are read from the statement's metadata.
		PreparedStatement ps = conn.prepareStatement(query);
		try {
			ResultSetMetaData md = ps.getMetaData();
			// The table name also becomes its title, and no parent or user id is recorded.
			insertTable(tableNm, tableNm, null, null);
			for (int i = 1; i <= md.getColumnCount(); i++) {
				// The column label is used, so an alias in the query becomes the field name.
				// Remarks are null, so the title is the label.
				Map f = newField(tableNm, md.getColumnLabel(i), md.getColumnType(i), md.getColumnDisplaySize(i), md.isNullable(i), null, i);
				if (dao.selectOne(NS + "selectFieldByName", f) != null) continue;
				dao.insert(NS + "insertField", f);
				// Only newly inserted fields are collected. FIELD_ID is read from the map after
				// insertField and is cast to BigDecimal.
				ids.add(((BigDecimal) f.get("FIELD_ID")).longValue());
			}
		} finally {
			ps.close();
		}
		return ids;
	}

	private void insertTable(String tableNm, String title, String parTableNm, Object userId) throws Exception {
		Map t = new HashMap();
		t.put("TABLE_NM", tableNm);
		// An existing FM_TABLE row is left untouched, so the title and parent of a known table are
		// never changed here.
		if (dao.selectOne(NS + "selectTableInfo", t) != null) return;
		t.put("TITLE", title);
		t.put("PAR_TABLE_NM", parTableNm);
		t.put("_USER_ID_", userId);
		dao.insert(NS + "insertTable", t);
	}

	private List<Map> readColumns(DatabaseMetaData md, String tableNm) throws Exception {
		List<Map> cols = new ArrayList<Map>();
		ResultSet rs = md.getColumns(null, schema, tableNm, null);
		while (rs.next()) {
			cols.add(newField(tableNm, rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
					rs.getInt("NULLABLE"), rs.getString("REMARKS"), rs.getInt("ORDINAL_POSITION")));
		}
		rs.close();
		return cols;
	}

	/** 컬럼 하나의 FM_FIELD 값: 제목은 주석(없으면 컬럼명), 날짜형은 calendar 입력 */
	private Map newField(String tableNm, String col, int type, int size, int nullable, String remarks, int odr) {
		Map f = new HashMap();
		String dataType = getDataType(type);
		f.put("TABLE_NM", tableNm);
		f.put("DB_FIELD_NM", col);
		f.put("TITLE1", remarks == null || "".equals(remarks) ? col : remarks);
		f.put("TITLE2", col);
		f.put("DATA_TYPE", dataType);
		f.put("INPUT_TYPE", "Date".equals(dataType) ? "calendar" : "inputText");
		// Only columnNoNulls gives Y; a nullable or unknown column gives N.
		f.put("REQUIRED_YN", nullable == DatabaseMetaData.columnNoNulls ? "Y" : "N");
		f.put("PK_YN", "N");
		f.put("FIELD_SIZE", size);
		f.put("ODR", odr);
		return f;
	}

	/** sys.dt 값 (Text, Number, Date) */
	private String getDataType(int type) {
		// Example: VARCHAR gives "Text", DECIMAL gives "Number" and TIMESTAMP gives "Date", which
		// newField maps to the calendar input.
		switch (type) {
		case Types.NUMERIC: case Types.DECIMAL: case Types.INTEGER: case Types.BIGINT: case Types.SMALLINT:
		case Types.TINYINT: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
			return "Number";
		case Types.DATE: case Types.TIME: case Types.TIMESTAMP: case Types.TIMESTAMP_WITH_TIMEZONE:
			return "Date";
		default:
			return "Text";
		}
	}
}

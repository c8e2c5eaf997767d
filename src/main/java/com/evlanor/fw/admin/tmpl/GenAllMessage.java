/*
 * Builds one UTF-8 properties text for each language that selectLangs returns and writes each one
 * as a zip entry through GenAllSource.add. For the language at index i, each field row supplies
 * the column TITLE(i+1), falling back to TITLE1 and then to the field name. A table-level line is
 * written whenever TABLE_NM differs from the previous row's value, so the row order of the field
 * query decides how lines are grouped.
 */
package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * 모든 table field 제목으로 언어별 message_<lang>.properties(UTF-8)를 만든다.<br>
 * key는 TABLE_NM.DB_FIELD_NM (table 제목은 TABLE_NM), sys.lang 순서대로 TITLE1, TITLE2를 쓴다.
 */
public class GenAllMessage {
	public void generateToZip(BaseDAO dao, OutputStream out) throws Exception {
		List<String> langs = dao.getSqlSession().selectList("com.evlanor.fm.Base.selectLangs");
		List<Map> fields = dao.selectList("com.evlanor.fm.Base.selectTableFields", new HashMap());
		TableHelper tables = TableHelper.getInstance(dao);
		String prefix = GenHelper.getInstance().getProp("gen.message.prefix", "src/main/resources/message/");

		ZipOutputStream zip = new ZipOutputStream(out);
		for (int i = 0; i < langs.size(); i++) {
			StringBuilder sb = new StringBuilder();
			String table = null;
			for (Map f : fields) {
				String t = (String) f.get("TABLE_NM");
				// Compares only against the previous row, so a table whose rows are not adjacent
				// gets its table line written again.
				if (!t.equals(table)) {
					table = t;
					Object title = tables.getTableInfo(t).get("TITLE");
					sb.append(t).append('=').append(title == null ? t : title).append('\n');
				}
				// Example: for the second language (i = 1) this reads TITLE2; an empty or missing
				// TITLE2 falls back to TITLE1, then to DB_FIELD_NM.
				Object title = f.get("TITLE" + (i + 1));
				if (title == null || "".equals(title)) title = f.get("TITLE1");
				if (title == null || "".equals(title)) title = f.get("DB_FIELD_NM");
				sb.append(t).append('.').append(f.get("DB_FIELD_NM")).append('=').append(title).append('\n');
			}
			GenAllSource.add(zip, prefix + "message_" + langs.get(i) + ".properties", sb.toString());
		}
		// finish writes the zip trailer but does not close the caller's stream.
		zip.finish();
	}
}

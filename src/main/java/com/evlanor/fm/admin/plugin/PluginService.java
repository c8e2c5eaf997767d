/*
 * Runs plugin inserts, updates and deletes against the bean's table, either once for the parameter
 * map or once per entry of an optional list. Inserted and updated rows are also handed to the bean
 * through addExtraRowMap.
 */
package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultService;

import java.util.Map;

public abstract class PluginService extends DefaultService {
	private int insertOne(BaseTableBean bean, Map param) throws Exception {
		int row = insertDBTable(bean.getTableNm(), param);

		bean.addExtraRowMap(param);

		return row;
	}

	public int insertFromPlugin(BaseTableBean bean, Map param, Map[] list) throws Exception {
		if (list == null || list.length == 0)
			return insertOne(bean, param);
		else {
			int row = 0;

			// Each entry is merged into the one shared param map, so a key from an earlier entry
			// carries into later rows unless overwritten; only successful inserts add to the
			// count.
			for (Map p : list) {
				param.putAll(p);
				
				try {
					row += insertOne(bean, param);
				} catch(Exception e) {
					// rows that fail to insert are skipped
				}
			}

			return row;
		}
	}

	private int updateOne(BaseTableBean bean, Map param) throws Exception {
		int row = updateDBTable(bean.getTableNm(), param);

		bean.addExtraRowMap(param);

		return row;
	}

	public int updateFromPlugin(BaseTableBean bean, Map param, Map[] list) throws Exception {
		if (list == null || list.length == 0)
			return updateOne(bean, param);
		else {
			int row = 0;

			for (Map p : list) {
				// The merge runs the other way here: the common params overwrite same-named keys
				// in each entry, and any failure stops the loop and propagates.
				p.putAll(param);

				row += updateOne(bean, p);
			}

			return row;
		}
	}

	private int deleteOne(BaseTableBean bean, Map param) throws Exception {
		return deleteDBTable(bean.getTableNm(), param);
	}

	public int deleteFromPlugin(BaseTableBean bean, Map param, Map[] list) throws Exception {
		if (list == null || list.length == 0)
			return deleteOne(bean, param);
		else {
			int row = 0;

			for (Map p : list) {
				// Merges into param like insert does, but the first failing delete ends the loop
				// and propagates.
				param.putAll(p);

				row += deleteOne(bean, param);
			}

			return row;
		}
	}
}

package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultService;

import java.util.Map;

public abstract class PluginService extends DefaultService {
	private int insert1(BaseTableBean bean, Map param) throws Exception {
		int row = insertDBTable(bean.getTableNm(), param);

		bean.addExtraRowMap(param);

		return row;
	}

	public int insertFromPlugin(BaseTableBean bean, Map param, Map[] list) throws Exception {
		if (list == null || list.length == 0)
			return insert1(bean, param);
		else {
			int row = 0;

			for (Map p : list) {
				param.putAll(p);
				
				try {
					row += insert1(bean, param);
				} catch(Exception e) {
					// rows that fail to insert are skipped
				}
			}

			return row;
		}
	}

	private int update1(BaseTableBean bean, Map param) throws Exception {
		int row = updateDBTable(bean.getTableNm(), param);

		bean.addExtraRowMap(param);

		return row;
	}

	public int updateFromPlugin(BaseTableBean bean, Map param, Map[] list) throws Exception {
		if (list == null || list.length == 0)
			return update1(bean, param);
		else {
			int row = 0;

			for (Map p : list) {
				p.putAll(param);

				row += update1(bean, p);
			}

			return row;
		}
	}

	private int delete1(BaseTableBean bean, Map param) throws Exception {
		int row = deleteDBTable(bean.getTableNm(), param);

		return row;
	}

	public int deleteFromPlugin(BaseTableBean bean, Map param, Map[] list) throws Exception {
		if (list == null || list.length == 0)
			return delete1(bean, param);
		else {
			int row = 0;

			for (Map p : list) {
				param.putAll(p);

				row += delete1(bean, param);
			}

			return row;
		}
	}
}

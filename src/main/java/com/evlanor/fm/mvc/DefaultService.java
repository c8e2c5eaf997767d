package com.evlanor.fm.mvc;

import com.evlanor.fm.common.BaseService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * REST(Controller)용 기본 Service<br>
 * JSF Service와 같은 mapper, 같은 statement 이름(<namespace>.list_<TABLE> ...)을 사용한다.
 */
public abstract class DefaultService extends BaseService {

	private static final long serialVersionUID = 1L;

	protected abstract String getTableName();

	/**
	 * Key columns of the table; null when the table declares none.
	 */
	public abstract String[] getPks();

	public List list(Map param) throws Exception {
		return selectList(getTableName(), param);
	}

	public List list(String queryKey, Map param) throws Exception {
		return selectListByQueryKey(queryKey, param);
	}

	public int list_count(Map param) throws Exception {
		return selectListCount(getTableName(), param);
	}

	/**
	 * An empty map when no row has the key.
	 */
	public Map getInfo(Map param) throws Exception {
		Map info = selectInfo(getTableName(), param);
		return info == null ? new HashMap() : info;
	}

	public Map getInfo(String queryKey, Map param) throws Exception {
		return selectOneByQueryKey(queryKey, param);
	}

	public int insert(Map param) throws Exception {
		return insertDBTable(getTableName(), param);
	}

	/**
	 * A row with a missing key value, or whose key finds no row, is inserted; otherwise updated.
	 */
	public int insertOrUpdate(Map param) throws Exception {
		if (isNew(param)) {
			return insertDBTable(getTableName(), param);
		}
		return updateDBTable(getTableName(), param);
	}

	private boolean isNew(Map param) throws Exception {
		String[] pks = getPks();
		if (pks == null) {
			return true;
		}
		for (String pk : pks) {
			if (param.get(pk) == null || "".equals(param.get(pk))) {
				return true;
			}
		}
		return getInfo(param).isEmpty();
	}

	public void insertOrUpdateMulti(List<Map> list) throws Exception {
		for (Map row : list) {
			insertOrUpdate(row);
		}
	}

	public int delete(Map param) throws Exception {
		return deleteDBTable(getTableName(), param);
	}

	public void deleteMulti(List<Map> list) throws Exception {
		for (Map row : list) {
			delete(row);
		}
	}

}

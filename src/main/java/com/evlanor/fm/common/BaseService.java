/*
 * Abstract base that turns a short statement name into a full mapped-statement id and calls the
 * shared CommonDAO. Subclasses supply only the namespace. Every query method first stamps the
 * login user's ID and language onto the caller's parameter map, so the caller sees those keys
 * afterwards. Table methods build the id from a fixed prefix plus the table name, and query-key
 * methods build it from the key alone. Counts go straight to the SqlSession, so either a scalar or
 * a one-row map can be returned.
 */
package com.evlanor.fm.common;

import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.util.NumberUtil;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * DAO 호출의 기본 Service.<br>
 * table 단위 statement는 "namespace.접두어TABLE" (list_, listCount_, selectByPrimaryKey_, insert_, update_, delete_),
 * *ByQueryKey는 "namespace.key"를 호출한다.
 */
public abstract class BaseService implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Putting any non-null value under this key in a parameter map keeps the user ID and language
	 * out of it.
	 */
	public static final String BY_PASS_COMMON_PARAM = "BY_PASS_COMMON_PARAM";

	@Autowired
	transient CommonDAO dao;

	protected abstract String getNameSpace();

	public CommonDAO getDAO() {
		return dao;
	}

	public UserVO getUserVO() {
		return UserVO.getUser();
	}

	/** 로그인 사용자 ID(_USER_ID_)와 언어(_LANG_)를 넣는다. BY_PASS_COMMON_PARAM이 있으면 넣지 않는다. */
	protected void addCommonParam(Map param) {
		// There is nothing to add to a null map, and the bypass key leaves the map untouched.
		if (param == null || param.get(BY_PASS_COMMON_PARAM) != null) return;
		UserVO user = UserVO.getUser();
		// With no logged-in user, _USER_ID_ is left unset rather than put as null, while _LANG_ is
		// still set.
		if (user != null) param.put("_USER_ID_", user.getUserId());
		param.put("_LANG_", FMSecurityContextHelper.getLang());
	}

	protected String getQueryKey(String prefix, String tableNm) {
		// Example: with namespace "com.evlanor.fm.admin.team.Team", prefix "list_" and table
		// "FM_TEAM", the id is "com.evlanor.fm.admin.team.Team.list_FM_TEAM". The query-key
		// methods pass "" as the prefix.
		return getNameSpace() + "." + prefix + tableNm;
	}

	public <T> List<T> selectList(String tableNm, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().selectList(getQueryKey("list_", tableNm), param);
	}

	public <T> T selectInfo(String tableNm, Map param) throws Exception {
		addCommonParam(param);
		return (T) getDAO().selectOne(getQueryKey("selectByPrimaryKey_", tableNm), param);
	}

	public int selectListCount(String tableNm, Map param) throws Exception {
		// The count uses the statement "listCount_" plus the table name, resolved like a query
		// key, so it gets the same common parameters.
		return selectCountByQueryKey("listCount_" + tableNm, param);
	}

	protected int insertDBTable(String tableNm, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().insert(getQueryKey("insert_", tableNm), param);
	}

	protected int updateDBTable(String tableNm, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().update(getQueryKey("update_", tableNm), param);
	}

	protected int deleteDBTable(String tableNm, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().delete(getQueryKey("delete_", tableNm), param);
	}

	public <T> List<T> selectListByQueryKey(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().selectList(getQueryKey("", queryKey), param);
	}

	public <T> T selectOneByQueryKey(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		return (T) getDAO().selectOne(getQueryKey("", queryKey), param);
	}

	/** count statement의 값 (Map이면 첫 컬럼), 행이 없으면 0 */
	public int selectCountByQueryKey(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		// Goes to the SqlSession directly so the untyped result can be either a number or a row
		// map.
		Object cnt = getDAO().getSqlSession().selectOne(getQueryKey("", queryKey), param);
		// For a row map, the first value in the map's iteration order is used as the count.
		if (cnt instanceof Map) cnt = ((Map) cnt).values().iterator().next();
		return NumberUtil.getInt(cnt, 0);
	}

	public int insertByQueryKey(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().insert(getQueryKey("", queryKey), param);
	}

	public int updateByQueryKey(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().update(getQueryKey("", queryKey), param);
	}

	public int deleteByQueryKey(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		return getDAO().delete(getQueryKey("", queryKey), param);
	}

	/** statement(짧은 id)의 결과로 코드 Map을 만든다: 첫 컬럼이 라벨, 둘째 컬럼이 값. */
	public Map getListMap(String queryKey, Map param) throws Exception {
		addCommonParam(param);
		Map result = new LinkedHashMap();
		List<Map> rows = getDAO().selectList(queryKey, param);
		for (Map row : rows) {
			// Columns are taken by position in the row map's iteration order, so which one is the
			// label and which the value depends on that order.
			Object[] vals = row.values().toArray();
			if (vals.length == 0) continue;
			// Example: {NM:"Seoul", CD:"S"} gives "Seoul"→"S", and a one-column row {NM:"Seoul"}
			// gives "Seoul"→"Seoul". A repeated label keeps its first position but takes the later
			// value.
			result.put(vals[0] == null ? null : vals[0].toString(), vals.length > 1 ? vals[1] : vals[0]);
		}
		return result;
	}
}

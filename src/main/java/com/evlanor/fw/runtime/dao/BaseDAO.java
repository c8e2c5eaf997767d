/*
 * Abstract DAO whose subclasses supply a MyBatis SqlSession. Each method passes a statement id and
 * parameter straight to that session, so selectOne yields one row map, selectList the list, and
 * the write methods the affected row counts.
 */
package com.evlanor.fw.runtime.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

/**
 * MyBatis SqlSession 위의 기본 DAO
 */
public abstract class BaseDAO {

	public abstract SqlSession getSqlSession();

	public List selectList(String queryKey, Map param) throws Exception {
		return getSqlSession().selectList(queryKey, param);
	}

	public Map selectOne(String queryKey, Map param) throws Exception {
		return getSqlSession().selectOne(queryKey, param);
	}

	public Map selectOne(String queryKey, Object param) throws Exception {
		return getSqlSession().selectOne(queryKey, param);
	}

	public int insert(String queryKey, Map param) throws Exception {
		return getSqlSession().insert(queryKey, param);
	}

	public int update(String queryKey, Map param) throws Exception {
		return getSqlSession().update(queryKey, param);
	}

	public int delete(String queryKey, Map param) throws Exception {
		return getSqlSession().delete(queryKey, param);
	}
}

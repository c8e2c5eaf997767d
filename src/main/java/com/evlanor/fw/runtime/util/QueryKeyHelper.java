package com.evlanor.fw.runtime.util;

import com.evlanor.fw.runtime.dao.BaseDAO;

/**
 * Query Key가 등록되어 있는지 확인한다.
 */
public class QueryKeyHelper {
	/** 등록된 statement면 그대로, 아니면 namespace를 뗀 짧은 id를 돌려준다. */
	public static String queryKeyCheckByDB(BaseDAO dao, String queryKey) {
		org.apache.ibatis.session.Configuration conf = dao.getSqlSession().getConfiguration();
		if (conf.hasStatement(queryKey)) return queryKey;
		String shortKey = queryKey.substring(queryKey.lastIndexOf('.') + 1);
		if (conf.hasStatement(shortKey)) return shortKey;
		throw new IllegalArgumentException("query not found : " + queryKey);
	}
}

/*
 * Inserts the given parameter map as one connection-log row, through the CommonDAO bean fetched
 * from the Spring context on each call.
 */
package com.evlanor.fm.connectlog;

import com.evlanor.fm.common.CommonDAO;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.util.Map;

/**
 * 메뉴 접속 기록 (FM_CONNECTLOG)
 */
public class ConnectLogManager {
	public static void loggingDB(Class<?> caller, Map param) throws Exception {
		CommonDAO dao = SpringBeanUtil.getContext().getBean(CommonDAO.class);
		dao.insert("com.evlanor.fm.connectlog.ConnectLog.insertConnectLog", param);
	}
}

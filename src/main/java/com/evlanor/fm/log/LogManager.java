/*
 * Hands out two fixed commons-logging loggers, one for authentication events and one for database
 * deletions, each created once when the class loads.
 */
package com.evlanor.fm.log;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 업무 로거 (인증, DB 삭제 기록)
 */
public class LogManager {
	private static final Log AUTHENTICATION = LogFactory.getLog("fm.authentication");
	private static final Log DELETE_DB = LogFactory.getLog("fm.deleteDB");

	public static Log getAuthenticationLogger() {
		return AUTHENTICATION;
	}

	public static Log getDeleteDBLogger() {
		return DELETE_DB;
	}
}

/*
 * Binds DefaultService to the FM_CONNECTLOG_SUM table under the
 * com.evlanor.fm.admin.logPrgm.LogPrgm namespace, and declares no key columns.
 */
package com.evlanor.fm.admin.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class LogPrgmService extends DefaultService{

	protected String getTableName() {
		return "FM_CONNECTLOG_SUM";
	}

	/**
	 * Returns null, not an empty array, for the key list.
	 */
	@Override
	public String[] getPks() {
		return null;
	}

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.logPrgm.LogPrgm";
	}

}

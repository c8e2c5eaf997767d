/*
 * Binds DefaultService to the FM_CONNECTLOG table under the com.evlanor.fm.admin.log.Log
 * namespace, and declares no key columns.
 */
package com.evlanor.fm.admin.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class LogConnectService extends DefaultService {

	protected String getTableName() {
		return "FM_CONNECTLOG";
	}

	/**
	 * Returns null, not an empty array, for the key list.
	 */
	@Override
	public String[] getPks() {
		return null;
	}

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.log.Log";
	}
	
}

/*
 * Supplies the log namespace to DefaultService; all data access is inherited.
 */
package com.evlanor.fm.admin.log;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class LogService extends DefaultService {

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.log.Log";
	}

}

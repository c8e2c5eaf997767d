/*
 * Supplies the program log namespace to DefaultService; all data access is inherited.
 */
package com.evlanor.fm.admin.logPrgm;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class LogPrgmService extends DefaultService {

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.logPrgm.LogPrgm";
	}

}

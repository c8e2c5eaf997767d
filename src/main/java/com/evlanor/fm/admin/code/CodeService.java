/*
 * Supplies the code-table namespace to DefaultService; all data access is inherited.
 */
package com.evlanor.fm.admin.code;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class CodeService extends DefaultService {

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.code.Code";
	}

}

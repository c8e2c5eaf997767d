/*
 * Supplies the data dictionary namespace to DefaultService; all data access is inherited.
 */
package com.evlanor.fm.admin.ddic;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class DdicService extends DefaultService{

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.ddic.Ddic";
	}

}

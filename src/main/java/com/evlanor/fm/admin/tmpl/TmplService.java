/*
 * Binds the inherited DefaultService to the Tmpl namespace by overriding getNameSpace.
 */
package com.evlanor.fm.admin.tmpl;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class TmplService extends DefaultService {

	
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.tmpl.Tmpl";
	}
}

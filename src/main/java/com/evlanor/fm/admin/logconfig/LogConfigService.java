/*
 * Spring service bean registered as logConfigService; its only change to DefaultService is the
 * namespace string it returns for log configuration.
 */
package com.evlanor.fm.admin.logconfig;

import com.evlanor.fm.common.DefaultService;

import java.io.Serializable;

import org.springframework.stereotype.Service;

@Service("logConfigService")
public class LogConfigService extends DefaultService implements Serializable 
{
	private static final long serialVersionUID = 1L;

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.logconfig.LogConfig";
	}
	
}

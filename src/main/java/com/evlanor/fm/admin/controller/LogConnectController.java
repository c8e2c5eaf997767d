/*
 * Exposes the /log_connect path as a REST controller. Its handlers are inherited from
 * DefaultController and work against the injected LogConnectService returned by getService.
 */
package com.evlanor.fm.admin.controller;

import com.evlanor.fm.admin.service.LogConnectService;
import com.evlanor.fm.mvc.DefaultController;
import com.evlanor.fm.mvc.DefaultService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/log_connect")
public class LogConnectController extends DefaultController{

	@Autowired
	LogConnectService service;
	
	/**
	 * Returns the field Spring injected, so the inherited handlers can reach it.
	 */
	@Override
	protected DefaultService getService() {
		return service;
	}
	
}

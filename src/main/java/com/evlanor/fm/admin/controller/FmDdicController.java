/*
 * Exposes the /fm_ddic path as a REST controller. Its request handling is inherited from
 * DefaultController, which receives the Spring-injected FmDdicService through getService.
 */
package com.evlanor.fm.admin.controller;

import com.evlanor.fm.admin.service.FmDdicService;
import com.evlanor.fm.mvc.DefaultController;
import com.evlanor.fm.mvc.DefaultService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/fm_ddic")
public class FmDdicController extends DefaultController {
	
	@Autowired
	FmDdicService service;

	/**
	 * This is the only link between the inherited handlers and the FM_DDIC service.
	 */
	@Override
	protected DefaultService getService() {
		return service;
	}

}

/*
 * Exposes the /team path as a REST controller. Request handling is inherited from
 * DefaultController, which works through the injected TeamService returned by getService.
 */
package com.evlanor.fm.admin.controller;

import com.evlanor.fm.admin.service.TeamService;
import com.evlanor.fm.mvc.DefaultController;
import com.evlanor.fm.mvc.DefaultService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/team")
public class TeamController extends DefaultController {

	@Autowired
	TeamService service;
	
	/**
	 * Connects the inherited handlers to TeamService.
	 */
	@Override
	protected DefaultService getService() {
		return service;
	}

}

/*
 * Exposes the /notice path as a REST controller. It relies on DefaultController for request
 * handling and supplies the injected NoticeService through getService.
 */
package com.evlanor.fm.admin.controller;

import com.evlanor.fm.admin.service.NoticeService;
import com.evlanor.fm.mvc.DefaultController;
import com.evlanor.fm.mvc.DefaultService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/notice")
public class NoticeController extends DefaultController {
	
	@Autowired
	NoticeService service;

	/**
	 * Points the inherited handlers at the FM_NOTICE service.
	 */
	@Override
	protected DefaultService getService() {
		return service;
	}

}

/*
 * User notice endpoints under /user_notice: it only supplies UserNoticeService, so every request
 * is served by the generic list, info, save, delete, export and attachment handlers it inherits.
 */
package com.evlanor.fm.mvc.controller;

import com.evlanor.fm.mvc.DefaultController;
import com.evlanor.fm.mvc.DefaultService;
import com.evlanor.fm.mvc.service.UserNoticeService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/user_notice")
public class UserNoticeController extends DefaultController {
	@Autowired
	UserNoticeService service;
	
	@Override
	protected DefaultService getService() {
		return service;
	}
	
	
}

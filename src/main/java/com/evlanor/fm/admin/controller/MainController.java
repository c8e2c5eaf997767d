/*
 * Answers requests to /test with a fixed one-entry map as the response body. This gives a quick
 * way to check that the web layer is reachable.
 */
package com.evlanor.fm.admin.controller;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class MainController {

	@RequestMapping("/test")
	public Map test(HttpServletRequest request, HttpServletResponse response) {

		// The body always holds just result=ok, whatever the request carries.
		Map result = new HashMap();
		result.put("result", "ok");

		return result;
	}

}

/*
 * Serves GET /view.do by forwarding to the path in the id parameter after cleanPath normalizes it;
 * a path whose first segment is .. or WEB-INF or META-INF gets a 404 instead.
 */
package com.evlanor.fm.common;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class JSFViewController {
	@RequestMapping(value = "/view.do", method = RequestMethod.GET)
	public void view(@RequestParam("id") String id,
			HttpServletRequest request, HttpServletResponse res)
			throws Exception {
		String path = StringUtils.cleanPath(id);
		if (!isViewPath(path)) {
			res.sendError(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		request.getRequestDispatcher(path).forward(request, res);
	}

	private static boolean isViewPath(String path) {
		String rel = path;
		// Leading slashes are stripped so a path like //WEB-INF/x is judged by its first real
		// segment.
		while (rel.startsWith("/")) {
			rel = rel.substring(1);
		}
		if (rel.equals("..") || rel.startsWith("../")) {
			return false;
		}
		int slash = rel.indexOf('/');
		String first = slash < 0 ? rel : rel.substring(0, slash);
		// Text after a semicolon is dropped and case is ignored, so web-inf;x still counts as
		// WEB-INF.
		int semi = first.indexOf(';');
		if (semi >= 0) {
			first = first.substring(0, semi);
		}
		first = first.toUpperCase(Locale.ROOT);
		return !first.equals("WEB-INF") && !first.equals("META-INF") && !first.equals("..");
	}
}

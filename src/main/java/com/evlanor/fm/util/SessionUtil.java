/*
 * Gives static access to the servlet request and response bound to the current thread.
 */
package com.evlanor.fm.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 현재 thread의 요청/응답 (JSF와 Spring MVC 모두 RequestContextListener/DispatcherServlet이 등록한다)
 */
public class SessionUtil {
	public static HttpServletRequest getRequest() {
		// currentRequestAttributes throws IllegalStateException when no request is bound, for
		// example on a background thread.
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
	}

	public static HttpServletResponse getResponse() {
		javax.faces.context.FacesContext fc = javax.faces.context.FacesContext.getCurrentInstance();
		// Inside a JSF request the response comes from FacesContext; otherwise it comes from the
		// bound request attributes.
		if (fc != null) return (HttpServletResponse) fc.getExternalContext().getResponse();
		return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getResponse();
	}
}

package com.evlanor.fm.mvc;

import com.evlanor.fm.mvc.util.ControllerUtil;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Controller 처리 단위<br>
 * request parameter를 Map으로 모아 run(Map)을 실행하고 그 결과를 돌려준다.
 */
public abstract class ActionRunner {

	protected abstract Object run(Map param) throws Exception;

	/**
	 * Exceptions are rethrown unchecked, so the request ends with an error status rather than a
	 * body of the wrong type.
	 */
	public Object run(HttpServletRequest request) {
		try {
			return run(ControllerUtil.getParam(request));
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e.getMessage(), e);
		}
	}

}

package com.evlanor.fm.security.filter;

import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fm.usermenu.UserMenuManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * 요청 URL로 메뉴를 찾아 선택하는 Spring MVC interceptor. JSF 요청은 FMPhaseListener가 같은 처리를 한다.
 */
public class FMURLInterceptor extends HandlerInterceptorAdapter {

	@Override
	public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) throws Exception {
		doPostHandle_main(request, response);
	}

	protected void doPostHandle_main(HttpServletRequest request, HttpServletResponse response) {
	}

	/** 요청 URI의 메뉴 (mobile 기기면 mobile 메뉴에서 먼저 찾는다) */
	protected TreeNodeMap getMenu(UserMenuManager manager, HttpServletRequest request, String requestURI) {
		if (manager == null) return null;
		TreeNodeMap menu = null;
		if (FMSecurityContextHelper.isMobile(request))
			menu = manager.findMobileMenuByPrgmPath(requestURI);
		if (menu == null)
			menu = manager.findMenuByPrgmPath(requestURI);
		return menu;
	}

	/** parentId에서 최상위(root 1 바로 아래) 메뉴까지 올라가 그 메뉴를 1차 메뉴로 선택한다. */
	protected void initUpperMenus(UserMenuManager manager, int parentId) {
		int id = parentId;
		while (id > 1) {
			int upper = manager.getParentId(id);
			if (upper <= 1) {
				manager.setSelectedFirstMenu(id);
				return;
			}
			id = upper;
		}
	}
}

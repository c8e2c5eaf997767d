/*
 * Answers questions about the current request and user: view language, mobile agent, client
 * address and method permission. It also keeps the shared methodMap of per-program method
 * permissions. reloadPermissions fills methodMap at startup and on later calls from permission
 * rows. checkMethodPermission reads the same bean to decide whether the signed-in user may run an
 * action on the selected menu's program. Both sides build their keys with getMethodKey, so the key
 * format has to stay in step between them.
 */
package com.evlanor.fm.security;

import com.evlanor.fm.common.CommonDAO;
import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fm.util.SessionUtil;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.ConfigAttribute;
import org.springframework.security.access.SecurityConfig;
import org.springframework.stereotype.Component;

/**
 * 현재 요청/사용자에 대한 보안 도우미와, 프로그램별 method 권한(methodMap)의 적재.
 */
@Component
public class FMSecurityContextHelper implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so this reference and dao are not written when the helper is serialized.
	 */
	@Resource(name = "methodMap")
	transient LinkedHashMap<String, List<ConfigAttribute>> methodMap;

	@Autowired
	transient CommonDAO dao;

	/** 화면 언어 (JSF view의 locale, 없으면 fm.properties의 default.lang) */
	public static String getLang() {
		FacesContext fc = FacesContext.getCurrentInstance();
		if (fc != null && fc.getViewRoot() != null && fc.getViewRoot().getLocale() != null)
			return fc.getViewRoot().getLocale().getLanguage();
		// Used when there is no JSF context, for example in a plain servlet or MVC request.
		return PropertyManager.getString("default.lang", "ko");
	}

	public static boolean isMobile(HttpServletRequest request) {
		String agent = request.getHeader("User-Agent");
		return agent != null && agent.matches(".*(Mobi|Android|iPhone|iPad).*");
	}

	/** 프록시를 거친 경우 X-Forwarded-For의 첫 주소 (IPv6 주소는 대괄호 없이) */
	public static String getFirstRemoteAddr() {
		HttpServletRequest request = SessionUtil.getRequest();
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null && forwarded.trim().length() > 0)
			return forwarded.split(",")[0].trim();
		return request.getRemoteAddr().replaceAll("^\\[|\\]$", "");
	}

	/**
	 * 현재 사용자가 선택된 메뉴의 program에 대해 type(insert, update, ...) 권한을 가지면 true.<br>
	 * super admin과 permission.method.check.types에 없는 type은 항상 true.
	 */
	public static boolean checkMethodPermission(String type) {
		if (type == null || UserVO.isSuperAdmin()
				|| !PropertyManager.getString("permission.method.check.types", "select,insert,update,delete,print").contains(type))
			return true;
		UserVO user = UserVO.getUser();
		// Permission is refused when there is no user, no menu manager or no selected menu, since
		// the key needs the menu's package.
		if (user == null || user.getUserMenuManager() == null) return false;
		TreeNodeMap menu = user.getUserMenuManager().getSelectedMenu();
		if (menu == null) return false;
		Map<String, List<ConfigAttribute>> map = (Map<String, List<ConfigAttribute>>) com.evlanor.fw.runtime.util.SpringBeanUtil.getBean("methodMap");
		List<ConfigAttribute> configs = map.get(getMethodKey(menu.getPkgNm(), type));
		// A user passes only when their login ID is among the attributes stored for the key. Roles
		// are not checked here.
		if (configs != null)
			for (ConfigAttribute c : configs)
				if (user.getLoginId().equals(c.getAttribute())) return true;
		return false;
	}

	/** SSplitButtonRenderer와 같은 key: "pkg..*Service.*.insert.*", print는 "pkg..*View.*.print" */
	static String getMethodKey(String pkgNm, String type) {
		// Example: package "com.x.board" with type "insert" gives
		// "com.x.board..*Service.*.insert.*", and with "print" gives "com.x.board..*View.*.print".
		if ("print".equals(type)) return pkgNm + "..*View.*.print";
		return pkgNm + "..*Service.*." + type + ".*";
	}

	/** FM_USER_PRGM, FM_ROLE_PRGM의 Y 권한으로 methodMap을 다시 채운다. */
	@PostConstruct
	public synchronized void reloadPermissions() throws Exception {
		Map param = new HashMap();
		List<Map> rows = dao.selectList("com.evlanor.fm.security.Security.selectMethodPermissions", param);
		LinkedHashMap<String, List<ConfigAttribute>> result = new LinkedHashMap<String, List<ConfigAttribute>>();
		for (Map r : rows) {
			// METHOD is lowercased so that a row stored as "INSERT" lands on the same key that
			// checkMethodPermission builds for "insert".
			String key = getMethodKey((String) r.get("PKG_NM"), ((String) r.get("METHOD")).toLowerCase());
			List<ConfigAttribute> list = result.get(key);
			if (list == null) result.put(key, list = new ArrayList<ConfigAttribute>());
			list.add(new SecurityConfig((String) r.get("LOGIN_ID")));
		}
		// The new content is built in a separate map first, so a failing query leaves the old
		// permissions in place. The injected map is then refilled in place rather than replaced,
		// so other holders of the bean keep the same object.
		methodMap.clear();
		methodMap.putAll(result);
	}
}

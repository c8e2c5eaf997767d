/*
 * Holds one signed-in user as a copy of their FM_USER row plus role authorities, and serves as the
 * principal Spring Security stores. The static helpers read the current user from the thread's
 * security context, so they give null or false outside a signed-in request. The menu manager and
 * the selected program id are per-user state that other code sets after login.
 */
package com.evlanor.fm.security;

import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fm.usermenu.UserMenuManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UserDetails;

/**
 * 로그인 사용자 정보 (FM_USER 행)
 */
public class UserVO implements UserDetails {
	private static final long serialVersionUID = 1L;

	/**
	 * Holds a copy of the row, so later changes to the source map do not show here, and put
	 * changes only this user.
	 */
	private final Map info = new HashMap();
	private final List<GrantedAuthority> authorities = new ArrayList<GrantedAuthority>();
	private UserMenuManager userMenuManager;
	private int selectedPrgmId = 1;

	public UserVO(Map row) {
		// A null row gives a user with no columns, whose getters all return null.
		if (row != null) info.putAll(row);
	}

	public UserVO(Map row, List<String> roleNames) {
		this(row);
		// Each role name becomes one SimpleGrantedAuthority, kept in the list's order.
		for (String r : roleNames) authorities.add(new SimpleGrantedAuthority(r));
	}

	/** 현재 로그인 사용자, 없으면 null */
	public static UserVO getUser() {
		Authentication auth = SecurityContextHolder.getContext().getAuthentication();
		if (auth != null && auth.getPrincipal() instanceof UserVO) return (UserVO) auth.getPrincipal();
		return null;
	}

	public static boolean isLogin() {
		return getUser() != null;
	}

	public static boolean isSuperAdmin() {
		UserVO user = getUser();
		// hasRole compares exact names, so only the authority "ROLE_SUPER_ADMIN" qualifies.
		return user != null && user.hasRole(new String[] { "ROLE_SUPER_ADMIN" });
	}

	/** FM_CONNECTLOG 한 행의 값 */
	public static Map getLogParamMap(int prgmId, String menuNm, String ip) {
		Map m = new HashMap();
		UserVO user = getUser();
		// With no signed-in user, the map still holds PRGM_ID, MENU_NM and IP, but no USER_ID or
		// LOGIN_ID.
		if (user != null) {
			m.put("USER_ID", user.getUserId());
			m.put("LOGIN_ID", user.getLoginId());
		}
		m.put("PRGM_ID", prgmId);
		m.put("MENU_NM", menuNm);
		m.put("IP", ip);
		return m;
	}

	public Object get(String key) {
		return info.get(key);
	}

	public void put(String key, Object value) {
		info.put(key, value);
	}

	public String getLoginId() {
		return (String) info.get("LOGIN_ID");
	}

	public String getUserId() {
		Object o = info.get("USER_ID");
		// toString lets a numeric column work here, so for example a BigDecimal 42 becomes "42".
		return o == null ? null : o.toString();
	}

	public String getUserName() {
		return (String) info.get("USER_NM");
	}

	public Date getPwdChangeTms() {
		return (Date) info.get("PWD_CHG_TMS");
	}

	public UserMenuManager getUserMenuManager() {
		return userMenuManager;
	}

	public void setUserMenuManager(UserMenuManager userMenuManager) {
		this.userMenuManager = userMenuManager;
	}

	/** 마이메뉴 중 program 경로가 있는 첫 메뉴의 경로 */
	public String getFirstMyMenuPath() {
		if (userMenuManager == null || userMenuManager.getMyMenuElementMap() == null) return null;
		// Menus are checked in the map's iteration order, and the first with a non-empty program
		// path wins. The result is null if none has one.
		for (TreeNodeMap m : userMenuManager.getMyMenuElementMap().values()) {
			if (m.getPrgmPath() != null && !"".equals(m.getPrgmPath())) return m.getPrgmPath();
		}
		return null;
	}

	public boolean hasRole(String[] roles) {
		for (GrantedAuthority a : authorities)
			for (String r : roles)
				if (r.equals(a.getAuthority())) return true;
		return false;
	}

	public List<String> getRoleNames() {
		List<String> names = new ArrayList<String>();
		for (GrantedAuthority a : authorities) names.add(a.getAuthority());
		return names;
	}

	public int getSelectedPrgmId() {
		return selectedPrgmId;
	}

	public void setSelectedPrgmId(int selectedPrgmId) {
		this.selectedPrgmId = selectedPrgmId;
	}

	@Override
	public Collection<? extends GrantedAuthority> getAuthorities() {
		return authorities;
	}

	@Override
	public String getPassword() {
		return (String) info.get("PASSWORD");
	}

	@Override
	public String getUsername() {
		return getLoginId();
	}

	@Override
	public boolean isAccountNonExpired() {
		// The expiry, lock and credential checks always pass here. Locking after failed attempts
		// is done in FMAuthenticationProvider instead.
		return true;
	}

	@Override
	public boolean isAccountNonLocked() {
		return true;
	}

	@Override
	public boolean isCredentialsNonExpired() {
		return true;
	}

	@Override
	public boolean isEnabled() {
		// Only the exact value "N" disables a user. A missing or null USE_YN counts as enabled.
		return !"N".equals(info.get("USE_YN"));
	}

	@Override
	public String toString() {
		return getLoginId();
	}
}

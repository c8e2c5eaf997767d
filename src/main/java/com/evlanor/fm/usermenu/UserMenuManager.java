/*
 * Per-user menu state: menu models for the full, my-menu and mobile trees, the selected
 * first-level and current menu, and lookups by program path or id. FMURLInterceptor selects menus
 * through it, UserVO reads its my-menu map, and the method permission check uses the package of
 * the selected menu.
 */
package com.evlanor.fm.usermenu;

import com.evlanor.fm.common.vo.TreeNodeMap;

import java.util.List;
import java.util.Map;

/**
 * 로그인 사용자의 메뉴(전체, 마이메뉴, mobile)와 선택 상태
 */
public interface UserMenuManager {
	String getDefaultPage();

	String getMobileDefaultPage();

	Object getLeftMenuModel() throws Exception;

	Object getLeftMyMenuModel() throws Exception;

	Object getLeftMobileMenuModel() throws Exception;

	Object getLeftMobileMyMenuModel() throws Exception;

	Object getAllMenuModel() throws Exception;

	List<TreeNodeMap> getFirstMenuList();

	Map<Integer, TreeNodeMap> getMyMenuElementMap();

	int getSelectedFirstMenu();

	void setSelectedFirstMenu(int selectedFirstMenu);

	boolean isChangedFirstMenu();

	boolean isAdminMenuSelected();

	/**
	 * Returns the parent menu id. FMURLInterceptor walks these upward until it reaches an id of 1
	 * or less.
	 */
	int getParentId(int id);

	TreeNodeMap getSelectedMenu();

	void setSelectedMenu(TreeNodeMap selectedMenu);

	TreeNodeMap findMenuByPrgmPath(String requestURI);

	TreeNodeMap findMobileMenuByPrgmPath(String requestURI);

	TreeNodeMap findMenuById(int menuId);

	TreeNodeMap findMobileMenuById(int menuId);

	TreeNodeMap findMyMenuById(int menuId);

	TreeNodeMap getMyMenu(int menuId);

	void reloadMyMenu() throws Exception;

	boolean isCacheUpdated();

	boolean isMyMenuUpdated();

	boolean isMenuClicked();

	void setMenuClicked(boolean isMenuClicked);

	boolean isMyMenuClicked();

	void setMyMenuClicked(boolean isMyMenuClicked);
}

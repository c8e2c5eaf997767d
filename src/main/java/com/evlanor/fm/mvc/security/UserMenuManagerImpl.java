/*
 * Builds and holds one user's menu trees in four maps: browse, mobile browse, favourites and
 * mobile favourites. Each map is filled by asking the Spring-looked-up UserMenuService for menu
 * ids, copying each node from CacheManager and attaching it to copies of its ancestors, with the
 * node keyed 1 used as the root. The left-menu getters rebuild the maps when CacheManager's menu
 * stamp is newer than the one recorded at the last build. They then turn the chosen subtree into a
 * PrimeFaces menu model, with SubMenuVO for folders and MenuVO for programs. selectedFirstMenu
 * picks the top-level subtree to show, and setSelectedMenu mirrors the chosen program onto the
 * current user. The constructor reads the home pages and builds every map at once.
 */
package com.evlanor.fm.mvc.security;

import com.evlanor.fm.common.cache.CacheManager;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.common.vo.MenuVO;
import com.evlanor.fm.common.vo.SubMenuVO;
import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.usermenu.UserMenuManager;
import com.evlanor.fm.usermenu.UserMenuService;
import com.evlanor.fw.runtime.util.PropertyManager;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.DefaultSubMenu;
import org.primefaces.model.menu.MenuElement;

public class UserMenuManagerImpl implements UserMenuManager, Serializable {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the CacheManager menu stamp from the last browse rebuild, which isCacheUpdated
	 * compares against; it stays 0 until a build finishes, so any positive stamp forces a reload.
	 */
	private long menuUpdateTime = 0;
    
	/** Menu Cache **/
	
	// home page
	private String defaultPage;
	private String mobileDefaultPage;
	// for browsing
	private Map<Integer, TreeNodeMap> menuElementMap;
	/**
	 * Filled the same way as menuElementMap, but from the ids the service returns for mobile.
	 */
	private Map<Integer, TreeNodeMap> mobileMenuElementMap;
	// for favorite
	private Map<Integer, TreeNodeMap> myMenuElementMap;
	/**
	 * Mobile favourites, built inside initializeMyMenuMap together with myMenuElementMap.
	 */
	private Map<Integer, TreeNodeMap> mobileMyMenuElementMap;
	
	/**
	 * 0 means no first menu is chosen: the browse side then uses the first folder under the root,
	 * and the mobile side shows its whole tree.
	 */
	private int selectedFirstMenu;
	
	// 선택된 Menu
	private TreeNodeMap selectedMenu;
	
	/**
	 *  생성자
	 */
	public UserMenuManagerImpl() {
		// init prints and swallows every exception, so a failed build leaves the maps empty or
		// partly filled; getSelectedMenu later retries when the browse map is null or empty.
		init();
	}

	/**
	 *  초기화
	 */
	private void init() {
		try {
			
			// 기본 홈 주소 초기화
			initDefaultPage();
			
			// 메뉴 초기화
			reloadMenu();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Browse maps must be built before favourites, because initializeMyMenuMap locks on
	 * menuElementMap and would throw NullPointerException if that map were still null.
	 */
	public void reloadMenu() throws Exception {

		initializeUserMenuMap();

		// The property defaults to true, so favourites are built unless "mymenu.has" is explicitly
		// false.
		if (PropertyManager.getBoolean("mymenu.has", true)) {
			initializeMyMenuMap();
		}
	}

	public long getMenuUpdateTime() {
		return menuUpdateTime;
	}

	public UserMenuService getUserMenuService() {
		// The bean is looked up by name on every call, so this serializable object never stores a
		// reference to the service.
		return (UserMenuService)SpringBeanUtil.getBean("userMenuService");  
	}
	
	private void initDefaultPage() {
		String defaultPage = PropertyManager.getString("home.defaultRedirectPage");
		setDefaultPage(defaultPage);

		String mobileDefaultPage = PropertyManager.getString("home.defaultRedirectPage.mobile");
		setMobileDefaultPage(mobileDefaultPage);
	}
	
	public String getDefaultPage() {
		return defaultPage;
	}

	public void setDefaultPage(String defaultPage) {
		this.defaultPage = defaultPage;
	}
	
	public String getMobileDefaultPage() {
		return mobileDefaultPage;
	}

	public void setMobileDefaultPage(String mobileDefaultPage) {
		this.mobileDefaultPage = mobileDefaultPage;
	}
	
	
	public Object getLeftMenuModel() throws Exception {
		// After any reload, the changed flag raised by setSelectedFirstMenu is cleared, so
		// isChangedFirstMenu reads false once the model is made for the current selection.
		if (isCacheUpdated()) reloadMenu();
		setChangedFirstMenu(false);
		return makeMenuModel(getFirstSubMenu());
	}

	private DefaultMenuModel makeMenuModel(TreeNodeMap root) throws CloneNotSupportedException {
		DefaultMenuModel model = new DefaultMenuModel();
		// A null root gives an empty model rather than null, so callers can always render the
		// result.
		if (root != null) recursiveMakeUserMenu(root, model);
		return model;
	}
	
	public Object getAllMenuModel() throws Exception {
		// Returns the raw root node of the browse map, not a menu model, and does not check the
		// cache stamp first.
		return menuElementMap.get(1);
	}
	
	public void addLogoutMenu(Object menuModel) {
	}
	
	public Object getLeftMyMenuModel() throws Exception {
		// Favourite models are not refreshed by the cache stamp; they change only through
		// reloadMenu or reloadMyMenu.
		return makeMenuModel(myMenuElementMap == null ? null : myMenuElementMap.get(1));
	}
	
	/** The mobile menu shows the chosen first menu, or the whole mobile tree when none is chosen. */
	public Object getLeftMobileMenuModel() throws Exception {
		if (isCacheUpdated()) reloadMenu();
		setChangedFirstMenu(false);
		TreeNodeMap root = getMobileFirstSubMenu();
		// Example: with selectedFirstMenu 0, or with 5 when id 5 is absent from the mobile map,
		// the root is null, so the whole mobile tree under key 1 is shown.
		return makeMenuModel(root != null ? root : mobileMenuElementMap.get(1));
	}
	
	public Object getLeftMobileMyMenuModel() throws Exception {
		return makeMenuModel(mobileMyMenuElementMap == null ? null : mobileMyMenuElementMap.get(1));
	}
	
	private void initializeUserMenuMap() throws Exception {
		if (menuElementMap == null) {
			menuElementMap = new LinkedHashMap<>();
		}

		// The map object is reused and cleared under its own lock, so path lookups that lock the
		// same object never see a rebuild in progress; replacing the map through setMenuElementMap
		// also replaces that lock object.
		synchronized(menuElementMap) {
			menuElementMap.clear();
			
			// The service returns only leaf ids; folders and the root come in through
			// recursiveFindParentMenu.
			List<Integer> leafMenuList = getLeafMenuList();
			if (leafMenuList != null) {
				for (Iterator<Integer> iterator = leafMenuList.iterator(); iterator.hasNext();) {
					int menuId = iterator.next();

					// Ids that the cache does not hold are skipped without error.
					if (CacheManager.getMenu(menuId) == null) {
						continue;
					}
					// Children are later attached to the node deepCopy returns, not to the node
					// CacheManager hands out.
					TreeNodeMap menuMap =  CacheManager.getMenu(menuId).deepCopy(); 
					menuElementMap.put(menuMap.getMenuId(), menuMap);
					// Example: leaves 11 and 12 both under folder 10, which sits under root 1:
					// leaf 11 brings in copies of 10 and 1 and links them; leaf 12 finds 10
					// already in the map and is only added under it.
					recursiveFindParentMenu(menuElementMap, menuMap);
				}
			}

			// Mobile도 동일하게 구성. 
			if (mobileMenuElementMap == null) {
				mobileMenuElementMap = new LinkedHashMap<>();
			}

			// The mobile lock is taken while the browse lock is held, so these two locks are
			// always taken in the order browse, then mobile.
			synchronized(mobileMenuElementMap) {
				mobileMenuElementMap.clear();

				List<Integer> mobileLeafMenuList = getMobileLeafMenuList();
				if (mobileLeafMenuList != null) {
					for (Iterator<Integer> iterator = mobileLeafMenuList.iterator(); iterator.hasNext();) {
						int menuId = iterator.next();

						if (CacheManager.getMenu(menuId) == null) {
							continue;
						}
						TreeNodeMap menuMap =  CacheManager.getMenu(menuId).deepCopy(); 
						mobileMenuElementMap.put(menuMap.getMenuId(), menuMap);
						recursiveFindParentMenu(mobileMenuElementMap, menuMap);
					}
				}
			}

			// The stamp is recorded only after both trees are built, so a failure before this line
			// leaves the old stamp and the next left-menu request rebuilds again.
			menuUpdateTime = CacheManager.menuUpdateTime();
		}
	}
	
	/**
	 * Walks upward until parentId is 0 or less. A parent already in the map only gets the child
	 * added. A missing parent is copied from the cache, stored, given its own ancestors and then
	 * linked. If the cache lacks the parent, the node stays in the map unlinked: path and id
	 * lookups can still find it, but menu models built from the root never show it.
	 */
	private void recursiveFindParentMenu(Map<Integer, TreeNodeMap> menuElementMap
												  , TreeNodeMap menuMap) throws CloneNotSupportedException {
		if (menuMap.getParentId() > 0) {
			TreeNodeMap parent = menuElementMap.get(menuMap.getParentId());
			if (parent == null)	{
				TreeNodeMap cachedParent = CacheManager.getMenu(menuMap.getParentId());
				parent = cachedParent != null ? cachedParent.deepCopy() : null;
				if (parent != null) {
					menuElementMap.put(menuMap.getParentId(), parent);
					recursiveFindParentMenu(menuElementMap, parent);
				}
			}				
			// The child is attached after the parent's own ancestors are in place, so the chain up
			// to the root is complete before the link is made.
			if (parent != null)	{ parent.add(menuMap); }
		}
	}
	
	/**
	 * Same tree building as the browse maps, but from the user's favourite list. Ids that the
	 * cache does not hold are skipped, as in the browse maps.
	 */
	private void initializeMyMenuMap() throws Exception {
		if (myMenuElementMap == null) {
			myMenuElementMap = new LinkedHashMap<>();
		}
		if (mobileMyMenuElementMap == null) {
			mobileMyMenuElementMap = new LinkedHashMap<>();
		}

		// Locks on the browse map rather than the favourites map, so favourite and browse rebuilds
		// on this instance exclude each other.
		synchronized(menuElementMap) {
			myMenuElementMap.clear();
			
			List<Integer> myMenuList = getMyMenuList();
			if (myMenuList != null) {
				for (Iterator<Integer> iterator = myMenuList.iterator(); iterator.hasNext();) {
					int menuId = iterator.next();

					if (CacheManager.getMenu(menuId) == null) {
						continue;
					}
					TreeNodeMap menuMap = CacheManager.getMenu(menuId).deepCopy();
					myMenuElementMap.put(menuMap.getMenuId(), menuMap);
					recursiveFindParentMenu(myMenuElementMap, menuMap);
					
				}
			}
			
			synchronized(mobileMyMenuElementMap) {
				mobileMyMenuElementMap.clear();

				List<Integer> mobileMyMenuList = getMobileMyMenuList();
				if (mobileMyMenuList != null) {
					for (Iterator<Integer> iterator = mobileMyMenuList.iterator(); iterator.hasNext();) {
						int menuId = iterator.next();

						if (CacheManager.getMenu(menuId) == null) {
							continue;
						}
						TreeNodeMap menuMap = CacheManager.getMenu(menuId).deepCopy();
						mobileMyMenuElementMap.put(menuMap.getMenuId(), menuMap);
						recursiveFindParentMenu(mobileMyMenuElementMap, menuMap);

					}
				}
			}
			
			// Raised after each favourites build; no code in this class sets it back to false.
			isMyMenuUpdated = true;
		}
	}

	private List<Integer> getLeafMenuList() {
		List<Integer> leafMenuList = null;
		try {
			Map<String, Object> paramMap = new HashMap<>();
			
			// Super admins send no USER_ID, so their query is not narrowed to a login id; role
			// names are sent for every user.
			if (!UserVO.getUser().hasRole(new String[]{"ROLE_SUPER_ADMIN"})) {
				paramMap.put("USER_ID", UserVO.getUser().getLoginId());
			}
			paramMap.put("BY_PASS_COMMON_PARAM", "Y");
			paramMap.put("ROLE_NMS", UserVO.getUser().getRoleNames());
			
			leafMenuList = getUserMenuService().selectLeafMenuListFromUser(paramMap);
			
		} catch (Exception e) {
			// On failure the method returns null, which the caller treats as no ids, leaving the
			// just-cleared map empty.
			e.printStackTrace();
		}
		return leafMenuList;
	}
	
	private List<Integer> getMyMenuList() {
		List<Integer> myMenuList = null;
		try {
			Map<String, Object> paramMap = new HashMap<>();
			// Favourites are keyed by getUserId, whereas the leaf queries use getLoginId.
			paramMap.put("USER_ID", UserVO.getUser().getUserId());
			paramMap.put("BY_PASS_COMMON_PARAM", "Y");
			
			myMenuList = getUserMenuService().selectMyMenuListFromUser(paramMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myMenuList;
	}
	
	private List<Integer> getMobileLeafMenuList() {
		List<Integer> leafMenuList = null;
		try {
			Map<String, Object> paramMap = new HashMap<>();
			
			if (!UserVO.getUser().hasRole(new String[]{"ROLE_SUPER_ADMIN"})) {
				paramMap.put("USER_ID", UserVO.getUser().getLoginId());
			}
			// MOBILE_YN "Y" is the only parameter that separates this query from getLeafMenuList.
			paramMap.put("MOBILE_YN", "Y");
			paramMap.put("BY_PASS_COMMON_PARAM", "Y");
			paramMap.put("ROLE_NMS", UserVO.getUser().getRoleNames());
			
			leafMenuList = getUserMenuService().selectLeafMenuListFromUser(paramMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return leafMenuList;
	}
	
	private List<Integer> getMobileMyMenuList() {
		List<Integer> myMenuList = null;
		try {
			Map<String, Object> paramMap = new HashMap<>();
			paramMap.put("USER_ID", UserVO.getUser().getUserId());
			paramMap.put("MOBILE_YN", "Y");
			paramMap.put("BY_PASS_COMMON_PARAM", "Y");
			
			myMenuList = getUserMenuService().selectMyMenuListFromUser(paramMap);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myMenuList;
	}
	
	public TreeNodeMap getFirstSubMenu() {

		if (this.selectedFirstMenu == 0) {

			// With no selection, the first folder child of the root is used, in the order the
			// root's elements were added.
			return getFirstMenuList().get(0);
		}
		
		// Returns null when the chosen id is not in the browse map; makeMenuModel then yields an
		// empty model.
		return menuElementMap.get(this.selectedFirstMenu);
	}

	public TreeNodeMap getMobileFirstSubMenu() {

		if (this.selectedFirstMenu == 0) {

			return null;
		}
		
		return mobileMenuElementMap.get(this.selectedFirstMenu);
	}
	
	
	public Map<Integer, TreeNodeMap> getMenuElementMap() {
		return menuElementMap;
	}

	public void setMenuElementMap(Map<Integer, TreeNodeMap> menuElementMap) {
		this.menuElementMap = menuElementMap;
	}

	public Map<Integer, TreeNodeMap> getMobileMenuElementMap() {
		return mobileMenuElementMap;
	}

	public void setMobileMenuElementMap(Map<Integer, TreeNodeMap> mobileMenuElementMap) {
		this.mobileMenuElementMap = mobileMenuElementMap;
	}

	public Map<Integer, TreeNodeMap> getMyMenuElementMap() {
		return myMenuElementMap;
	}

	public void setMyMenuElementMap(Map<Integer, TreeNodeMap> myMenuElementMap) {
		this.myMenuElementMap = myMenuElementMap;
	}

	public Map<Integer, TreeNodeMap> getMobileMyMenuElementMap() {
		return mobileMyMenuElementMap;
	}

	public void setMobileMyMenuElementMap(Map<Integer, TreeNodeMap> mobileMyMenuElementMap) {
		this.mobileMyMenuElementMap = mobileMyMenuElementMap;
	}

	/**
	 * 선택된 Menu ID를 반환한다.
	 */
	@Override
	public int getSelectedFirstMenu() {
		return selectedFirstMenu;
	}
	
	/**
	 * 선택된 Menu ID를 Setting한다.
	 * @param selectedFirstMenu
	 */
	public void setSelectedFirstMenu(int selectedFirstMenu) {
		// The changed flag is raised only on a real change; setting the same id again leaves the
		// flag as it was.
		if( this.selectedFirstMenu != selectedFirstMenu ) {
			setChangedFirstMenu(true); 
		} 
		this.selectedFirstMenu = selectedFirstMenu; 
	}
	
	/**
	 * 선택된 메뉴의 최상위 parent 메뉴를 조회
	 * @param subMenu
	 */
	public void findSelectedFirstMenu(TreeNodeMap subMenu) {
		// Climbs CacheManager nodes, not this user's maps, to the ancestor whose parent id is 1 or
		// less. Example: leaf 30 under 20, 20 under 10, 10 under 1: the parent of 30 is 20, which
		// has parent 10 > 1, so the walk recurses; the parent of 20 is 10, which has parent 1, so
		// 10 is selected.
		TreeNodeMap parentMenu = CacheManager.getMenu(subMenu.getParentId());
		if( parentMenu.getParentId() > 1 ) {
			findSelectedFirstMenu(parentMenu);
		} else {
			setSelectedFirstMenu(parentMenu.getMenuId());
		}
	}
	
	public int getParentId(int id) {
		TreeNodeMap pNode = menuElementMap.get(id);
		if( pNode != null ) return pNode.getParentId(); 
		// -1 signals an id that is not in the browse map.
		return -1;
	}

	@Override
	public TreeNodeMap getSelectedMenu() {
		try {
			// Reloads only when the browse map is missing or empty, not when the cache stamp
			// changes; errors are printed and the stored selection is returned anyway.
			if( menuElementMap == null || menuElementMap.isEmpty() ) {
				reloadMenu();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return selectedMenu;
	}
	
	public void setSelectedMenu(TreeNodeMap selectedMenu) {
		this.selectedMenu = selectedMenu;
		if( UserVO.getUser() != null ) {
			if( selectedMenu != null ) { 
				UserVO.getUser().setSelectedPrgmId(selectedMenu.getPrgmId());
			} else {
				// With no selected menu, program id 1 is stored on the user.
				UserVO.getUser().setSelectedPrgmId(1);
			}
		}
	}
	
	public String getSelectedMenuName() {
		String menuName = null;
		if( selectedMenu != null ) {
			// Uses the current language from FMSecurityContextHelper; returns null when nothing is
			// selected.
			return selectedMenu.getMenuNm(FMSecurityContextHelper.getLang());
		}
		return menuName;
	}
	
	/**
	 * 요청된 URL에 해당하는 메뉴를 조회
	 * @param requestURI
	 */
	public TreeNodeMap findMenuByPrgmPath(String requestURI) {
		if (menuElementMap == null) {
			menuElementMap = new LinkedHashMap<>();
		}
		
		// Locked like the rebuild in initializeUserMenuMap, so a reload by another request is
		// never seen half done.
		synchronized(menuElementMap) {
		// The first match in insertion order wins: either an exact prgmPath match or a URI
		// starting with a non-empty pkgNm. Each leaf is inserted ahead of the ancestors first
		// added for it.
		for (Iterator<Integer> iterator = menuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = menuElementMap.get(key);
			if ((requestURI.equals(menu.getPrgmPath())) ||
				(TextHelper.isNotEmpty(menu.getPkgNm()) && 
				 requestURI.startsWith(menu.getPkgNm()) )) {
				return menu;				
			}			
		}
		}
		
		return null;
	}
	
	public TreeNodeMap findMobileMenuByPrgmPath(String requestURI) {
		if (mobileMenuElementMap == null) {
			mobileMenuElementMap = new LinkedHashMap<>();
		}
		
		// Same matching as findMenuByPrgmPath, under the mobile map's lock.
		synchronized(mobileMenuElementMap) {
		for (Iterator<Integer> iterator = mobileMenuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = mobileMenuElementMap.get(key);
			if ((requestURI.equals(menu.getPrgmPath())) ||
				(TextHelper.isNotEmpty(menu.getPkgNm()) && 
				 requestURI.startsWith(menu.getPkgNm()) )) {
                return menu;				
                }			
                }
		}
		
		return null;
            }
	
	@Override
	public TreeNodeMap findMenuById(int menuId) {
		if (menuElementMap == null) {
			menuElementMap = new LinkedHashMap<>();
        }
        
		// Scans the entries without taking the map's lock, and returns null when no entry has the
		// id.
		for (Iterator<Integer> iterator = menuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = menuElementMap.get(key);
			if (menuId == menu.getMenuId()) {
                return menu;				
	}
	}
	
		return null;
	}
	
	public TreeNodeMap findMobileMenuById(int menuId) {
		if (mobileMenuElementMap == null) {
			mobileMenuElementMap = new LinkedHashMap<>();
        }
        
		for (Iterator<Integer> iterator = mobileMenuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = mobileMenuElementMap.get(key);
			if (menuId == menu.getMenuId()) {
                return menu;				
	}
	}
	
		return null;
	}
	
	public TreeNodeMap findMyMenuByPrgmPath(String requestURI) {
		if (myMenuElementMap == null) {
			myMenuElementMap = new LinkedHashMap<>();
		}
                        
		for (Iterator<Integer> iterator = myMenuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = myMenuElementMap.get(key);
			// Favourites match only on the exact prgmPath; pkgNm prefixes are not considered.
			if (requestURI.equals(menu.getPrgmPath())) {
                return menu;				
			}
        }
		
		return null;
	}

	public TreeNodeMap findMobileMyMenuByPrgmPath(String requestURI) {
		if (mobileMyMenuElementMap == null) {
			mobileMyMenuElementMap = new LinkedHashMap<>();
		}
                        
		for (Iterator<Integer> iterator = mobileMyMenuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = mobileMyMenuElementMap.get(key);
			if (requestURI.equals(menu.getPrgmPath())) {
                return menu;			
		}
		}
		
		return null;
	}
	
	public TreeNodeMap findMyMenuById(int menuId) {
		if (myMenuElementMap == null) {
			myMenuElementMap = new LinkedHashMap<>();
        }
        
		for (Iterator<Integer> iterator = myMenuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = myMenuElementMap.get(key);
			if (menuId == menu.getMenuId()) {
                return menu;				
	}
	}
	
		return null;
	}
	 
	public TreeNodeMap findMobileMyMenuById(int menuId) {
		if (mobileMyMenuElementMap == null) {
			mobileMyMenuElementMap = new LinkedHashMap<>();
        }
        
		for (Iterator<Integer> iterator = mobileMyMenuElementMap.keySet().iterator(); iterator.hasNext();) {
			int key = iterator.next();
			TreeNodeMap menu = mobileMyMenuElementMap.get(key);
			if (menuId == menu.getMenuId()) {
                return menu;				
	}
	}
	
		return null;
	}
	
	public String getSelectedParentMenuName() {
		String menuName = null;
		if( getSelectedMenu() == null ) {
			return menuName;
		}
		// The parent comes from CacheManager by parent id, and getSelectedMenu may trigger a
		// reload first.
		TreeNodeMap selectedParentMenu = CacheManager.getMenu(getSelectedMenu().getParentId()); 
		if( selectedParentMenu != null ) {
			return selectedParentMenu.getMenuNm(FMSecurityContextHelper.getLang());
		}
		return menuName;
	}

	public void reloadMyMenu() throws Exception {
		initializeMyMenuMap();
	}
	
	public TreeNodeMap getMyMenu(int menuId) {
		// Plain key lookup that expects the favourites map to have been built.
		return myMenuElementMap.get(menuId);
	}
	
	/**
     * 1차메뉴에 변경이 있는지 알기 위해...
     */
    private boolean isChangedFirstMenu = false;
    public boolean isChangedFirstMenu() {
		return isChangedFirstMenu;
    }
    public void setChangedFirstMenu(boolean isChangedFirstMenu) {
		this.isChangedFirstMenu = isChangedFirstMenu;
    }

	public boolean isCacheUpdated() {
		// True only when the cache stamp is strictly newer than the one recorded at the last
		// browse build.
		if( CacheManager.menuUpdateTime() > getMenuUpdateTime() ) return true;
		return false;
    }

	private boolean isMyMenuUpdated = false;
	
	public boolean isMyMenuUpdated() {
		return isMyMenuUpdated;
	}

	public boolean isAdminMenuSelected() {
		// Reads the selection from the manager held by the current user, and compares it with the
		// id from "home.topmenu.admin", which defaults to 3.
		if (UserVO.getUser().getUserMenuManager().getSelectedFirstMenu() == PropertyManager.getInt("home.topmenu.admin", 3)) {
			return true;
		}
		return false;
	}

	/**
	 * Adds root's children to rootMenu (a menu model or a sub menu): folders as SubMenuVO with their
	 * own children, programs as MenuVO.
	 */
	public void recursiveMakeUserMenu(TreeNodeMap root, Object rootMenu) throws CloneNotSupportedException {
		// Depth-first traversal: each folder is fully filled before it is added, so the order of
		// the root's elements is kept at every level.
		for (TreeNodeMap child : root.getElements()) {
			MenuElement element;
			if (child.isSubNode()) {
				SubMenuVO subMenu = new SubMenuVO(child);
				recursiveMakeUserMenu(child, subMenu);
				element = subMenu;
			} else {
				element = new MenuVO(child);
			}
			// Anything other than a DefaultMenuModel is cast to DefaultSubMenu, so callers must
			// pass one of those two kinds.
			if (rootMenu instanceof DefaultMenuModel) {
				((DefaultMenuModel) rootMenu).addElement(element);
			} else {
				((DefaultSubMenu) rootMenu).addElement(element);
			}
		}
	}

	private boolean isMenuClicked = false;
	private boolean isMyMenuClicked = false;

	public boolean isMenuClicked() {
		return isMenuClicked;
	}

	public void setMenuClicked(boolean isMenuClicked) {
		this.isMenuClicked = isMenuClicked;
	}

	public boolean isMyMenuClicked() {
		return isMyMenuClicked;
	}

	public void setMyMenuClicked(boolean isMyMenuClicked) {
		this.isMyMenuClicked = isMyMenuClicked;
	}

	public List<TreeNodeMap> getFirstMenuList() {
		List<TreeNodeMap> firstMenuMapList = new ArrayList<>();
		// Only folder children of root 1 are returned; programs placed directly under the root are
		// left out.
		TreeNodeMap root = menuElementMap.get(1);
		
		for (TreeNodeMap firstMenuMap : root.getElements()) {
			if (firstMenuMap.isSubNode()) {
				firstMenuMapList.add(firstMenuMap);
			}
		}
		return firstMenuMapList;
	}
}

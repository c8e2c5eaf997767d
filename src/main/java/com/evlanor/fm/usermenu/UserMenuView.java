/*
 * Session-scoped source of the PrimeFaces menus for the logged-in user: desktop and mobile left
 * menus, their my-menu variants, the full menu tree and the list of top-level menus. Every value
 * comes from the menu manager reached through UserVO.getUser(). The built models are kept in
 * fields for the session and rebuilt when a field is null or the manager reports a cache,
 * first-menu or my-menu change. Click handlers set the manager's menu-clicked and my-menu-clicked
 * flags as a pair and redirect to the menu's program path. Adding or removing a my-menu entry
 * writes through UserMenuService and then asks the manager to reload its my menu.
 */
package com.evlanor.fm.usermenu;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.vo.MenuVO;
import com.evlanor.fm.common.vo.SubMenuVO;
import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.model.menu.DefaultMenuModel;
import org.primefaces.model.menu.MenuElement;
import org.primefaces.model.menu.MenuModel;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@SessionScoped
public class UserMenuView extends DefaultView {
	
	private static final long serialVersionUID = 1L;
	@Autowired
	transient private UserMenuService userMenuService;
	private DefaultMenuModel leftMenuModel;
	
	List<SubMenuVO> firstMenuList;
	
	
	@Override
	@PostConstruct
	public void init() {	
		super.init();
	}
	

	@Override
	public DefaultService getService() {		
		// The base class gets no DefaultService; database work here goes through userMenuService.
		return null;
	}	
	
	public MenuModel getLeftMenuModel() { // 좌측메뉴 설정한다.
		// Because the bean lives for the session, the cached model is reused across pages and
		// replaced only when null or flagged by the manager; if building fails the previous model,
		// possibly null, is returned.
		if(leftMenuModel == null  || UserVO.getUser().getUserMenuManager().isCacheUpdated() || UserVO.getUser().getUserMenuManager().isChangedFirstMenu()) {			
			try {
				leftMenuModel = (DefaultMenuModel) UserVO.getUser().getUserMenuManager().getLeftMenuModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return leftMenuModel;
	}
	
	
	
	public List<SubMenuVO> getFirstMenuList() {
		
		// Built once and then reused for the session; each top-level TreeNodeMap is wrapped in a
		// SubMenuVO in the order the manager returns them.
		if(firstMenuList != null)
		{
			return firstMenuList;			
		}
		
		firstMenuList = new ArrayList<SubMenuVO>();
		
		if(UserVO.isLogin())
		{
			
			List<TreeNodeMap> firstMenu = UserVO.getUser().getUserMenuManager().getFirstMenuList();

			
			for(TreeNodeMap firstMenuMap : firstMenu)
				firstMenuList.add(new SubMenuVO(firstMenuMap));
		}
		
		return firstMenuList;
	}
	
	private DefaultMenuModel leftMyMenuModel = null;
	private DefaultMenuModel leftMobileMenuModel;
	private DefaultMenuModel leftMobileMyMenuModel;
	
	public MenuModel getLeftMyMenuModel() {
		// Unlike the left menu, the my-menu model ignores first-menu changes and is rebuilt only
		// when null or after a my-menu update.
		if(leftMyMenuModel == null || UserVO.getUser().getUserMenuManager().isMyMenuUpdated()) {			
			try {
				leftMyMenuModel = (DefaultMenuModel) UserVO.getUser().getUserMenuManager().getLeftMyMenuModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return leftMyMenuModel;
	}
	
	public MenuModel getLeftMobileMenuModel() {
		if(leftMobileMenuModel == null  || UserVO.getUser().getUserMenuManager().isCacheUpdated() || UserVO.getUser().getUserMenuManager().isChangedFirstMenu()) {			
			try {
				leftMobileMenuModel = (DefaultMenuModel) UserVO.getUser().getUserMenuManager().getLeftMobileMenuModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return leftMobileMenuModel;
	}
	
	public MenuModel getLeftMobileMyMenuModel() {
		// Rebuilt, like the desktop my menu, when missing or when the manager reports a my-menu
		// update.
		if(leftMobileMyMenuModel == null || UserVO.getUser().getUserMenuManager().isMyMenuUpdated()) {			
			try {
				leftMobileMyMenuModel = (DefaultMenuModel) UserVO.getUser().getUserMenuManager().getLeftMobileMyMenuModel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return leftMobileMyMenuModel;
	}
	
	
	public int getSelectedFirstMenu() { // 최상위 메뉴중 선택된 메뉴.
		return UserVO.getUser().getUserMenuManager().getSelectedFirstMenu();
	}

	public void setSelectedFirstMenu(int menuId) {
												
		UserVO.getUser().getUserMenuManager().setSelectedFirstMenu(menuId);
	}
	
	public boolean isAdminMenuSelected(){		
		return UserVO.getUser().getUserMenuManager().isAdminMenuSelected();
	}
	

	public boolean isSelectedFirstMenu(int menuId) { // 최상위 메뉴중 선택된 메뉴.
				
		if(menuId == getSelectedFirstMenu())
		{
			return true;
		}
		
		return false;		
	}
	
	public void setSelectedHomeMenu() { // 홈메뉴 클릭시
		
		// Clearing both left models forces the next getter to rebuild them for the new top menu,
		// whatever the manager flags say.
		leftMenuModel = null;
		leftMobileMenuModel = null;
		
		// The top menu id is read from configuration, falling back to 28 when the property is
		// unset.
		setSelectedFirstMenu(PropertyManager.getInt("home.topmenu.home", 28));
	}
	
	public void setSelectedAdminMenu() { // 관리자메뉴 클릭시
		
		leftMenuModel = null;
		leftMobileMenuModel = null;
		
		// Same pattern as the home selection, falling back to 3.
		setSelectedFirstMenu(PropertyManager.getInt("home.topmenu.admin", 3));		
	}
	
	public void setSelectedMenu(int menuId) { // 메뉴 선택시 

		// Needs leftMenuModel already built by getLeftMenuModel, or the call throws a
		// NullPointerException; only the desktop left menu is restyled.
		findMenu(leftMenuModel.getElements(), menuId);
	}

	
	/**
	 * Depth-first walk: submenus are entered recursively, and each MenuVO gets menu-selected when
	 * its id matches and an empty class otherwise, which clears an earlier selection. For menuId
	 * 12, item 12 is marked and every other item reset. Other element types are skipped.
	 */
	public void findMenu(List<MenuElement> elements, int menuId) {
		        
        for (MenuElement element : elements) {
            if (element instanceof SubMenuVO) {
            	SubMenuVO subMenu = (SubMenuVO) element;
                findMenu(subMenu.getElements(), menuId);
            } 
            else if (element instanceof MenuVO) 
            {
            	MenuVO menu = (MenuVO) element;
            	if(menu.getMenuId() == menuId) 
            	{
            		
            		menu.setStyleClass("menu-selected");
            	}
            	else
            	{
            		menu.setStyleClass("");
            	}
            }
        }
    }
	
	public void myMenuClick(int menuId) throws IOException, ServletException
	{
		// Nothing happens when the id is unknown or has no program path; otherwise the my-menu
		// flag is set and the plain-menu flag cleared before the redirect.
		TreeNodeMap menu = UserVO.getUser().getUserMenuManager().findMenuById(menuId);
		
		if(menu != null && menu.getPrgmPath() != null)
		{
		    final HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();  
		    UserVO.getUser().getUserMenuManager().setMyMenuClicked(true);
		    UserVO.getUser().getUserMenuManager().setMenuClicked(false);
		    response.sendRedirect(menu.getPrgmPath());			
		}
		
	}
	
	public void mobileClick(int menuId) throws IOException, ServletException
	{
		// Looks the id up among the mobile menus and marks the click as a plain menu click, the
		// reverse flag pair of the my-menu handlers.
		TreeNodeMap menu = UserVO.getUser().getUserMenuManager().findMobileMenuById(menuId);
		
		if(menu != null && menu.getPrgmPath() != null)
		{
		    final HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();  
		    UserVO.getUser().getUserMenuManager().setMenuClicked(true);
		    UserVO.getUser().getUserMenuManager().setMyMenuClicked(false);
		    response.sendRedirect(menu.getPrgmPath());			
		}
		
	}
	
	public void mobileMyMenuClick(int menuId) throws IOException, ServletException
	{
		// Uses the same mobile lookup as mobileClick but sets the flags as a my-menu click.
		TreeNodeMap menu = UserVO.getUser().getUserMenuManager().findMobileMenuById(menuId);
		
		if(menu != null && menu.getPrgmPath() != null)
		{
		    final HttpServletResponse response = (HttpServletResponse)FacesContext.getCurrentInstance().getExternalContext().getResponse();  
		    UserVO.getUser().getUserMenuManager().setMyMenuClicked(true);
		    UserVO.getUser().getUserMenuManager().setMenuClicked(false);
		    response.sendRedirect(menu.getPrgmPath());			
		}
		
	}
	
	public boolean isMyMenuClicked() throws Exception {
		return UserVO.getUser().getUserMenuManager().isMyMenuClicked();
	}
	
	public void addMyMenu(int menuId) throws Exception { // 마이메뉴에 추가한다.

		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("USER_ID", UserVO.getUser().getUserId());
		paramMap.put("MENU_ID", menuId);
		// Only the add request carries BY_PASS_COMMON_PARAM; removeMyMenu sends just the user and
		// menu ids.
		paramMap.put("BY_PASS_COMMON_PARAM", "Y");

		
		userMenuService.addMyMenu(paramMap);
		
		// Reloading after the write keeps the manager's my menu, read by isMyMenu and the icon, in
		// step with the database.
		UserVO.getUser().getUserMenuManager().reloadMyMenu();
	}
	
	public void removeMyMenu(int menuId) throws Exception { // 마이메뉴에서 삭제한다.

		Map<String,Object> paramMap = new HashMap<String,Object>();
		paramMap.put("USER_ID", UserVO.getUser().getUserId());
		paramMap.put("MENU_ID", menuId);
		
		userMenuService.removeMyMenu(paramMap);
		
		UserVO.getUser().getUserMenuManager().reloadMyMenu();
	}
	
	public boolean isMyMenu(int menuId) { // 마이메뉴 여부

		if(UserVO.getUser().getUserMenuManager().getMyMenu(menuId) != null)
			return true;
	    
		
		return false;
	}
	
	public boolean isMyMenu() { // 선택된 메뉴의 마이메뉴 여부

		// Requires a selected menu: a null selection makes this throw, unlike
		// getMyMenuControlIcon, which checks for it.
		if(UserVO.getUser().getUserMenuManager().getMyMenu(UserVO.getUser().getUserMenuManager().getSelectedMenu().getMenuId())  != null)
			return true;
		
		return false;
	}
	

	
	/**
	 * Marks the click as a system-menu click; setMyMenuClick below sets the opposite pair.
	 */
	public void setSystemClick() {
		UserVO.getUser().getUserMenuManager().setMenuClicked(true);
		UserVO.getUser().getUserMenuManager().setMyMenuClicked(false);
	}
	
	public void setMyMenuClick() {
		UserVO.getUser().getUserMenuManager().setMenuClicked(false);
		UserVO.getUser().getUserMenuManager().setMyMenuClicked(true);
	}
	
	public String getMyMenuControlIcon() {

		// Defaults to plus; it becomes minus only when a selected menu with a non-zero id is
		// already in the my menu, and any exception leaves plus.
		String cssPrefix = "plus";
		int menuId = 0;
		
		try {			
			
			// My Menu 와 System Menu에 따라서 아이콘을 달리한다.

				if(UserVO.getUser().getUserMenuManager().getSelectedMenu() != null)
					menuId = UserVO.getUser().getUserMenuManager().getSelectedMenu().getMenuId();
			
				if(menuId != 0 &&  UserVO.getUser().getUserMenuManager().getMyMenu(menuId) != null)
					cssPrefix = "minus";
			
		} catch (Exception e) {
			
		}			
	
		
		return cssPrefix; 
	}

	public void doMyMenuControl() throws Exception{
	
		// The selected menu is read outside the try, so a missing selection throws to the caller.
		// Errors from adding or removing are shown as an error message.
		int menuId = UserVO.getUser().getUserMenuManager().getSelectedMenu().getMenuId();

		try {
		
				// Toggles membership: an entry already in the my menu is removed, otherwise added;
				// an id of 0 skips the lookup and takes the add branch.
				if(menuId != 0 && UserVO.getUser().getUserMenuManager().getMyMenu(menuId) != null)
					removeMyMenu(menuId);
				else
					addMyMenu(menuId);
			
		} catch (Exception e) {
			CommonException.error(e);
		}			
	}
	
	MenuModel root;
	
	public MenuModel getAllMenuModel() throws Exception{
		// Built on first call and kept for the rest of the session; no manager flag triggers a
		// rebuild.
		if(root == null)
			root = (MenuModel) UserVO.getUser().getUserMenuManager().getAllMenuModel();
		
        return root;

	}
	

}

/*
 * Runs before the JSF RESTORE_VIEW phase and applies per-request security and menu handling to the
 * servlet request behind the current FacesContext. The path (without context path) goes through
 * five steps in order: the anonymous-user gate when mail authentication is enabled, the
 * password-expiry check, a redirect of home requests to the user's default page, an internal-IP
 * restriction for internal-only menus, and for non-Ajax requests an update of the selected menu.
 * The last step writes to the user's UserMenuManager: the selected menu and the "StyleClass"
 * highlight on menu and my-menu nodes. Any step that redirects, sends an error or throws ends the
 * handling.
 */
package com.evlanor.fm.security.filter;

import com.evlanor.fm.common.vo.TreeNodeMap;
import com.evlanor.fm.connectlog.ConnectLogManager;
import com.evlanor.fm.log.LogManager;
import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.usermenu.UserMenuManager;
import com.evlanor.fm.util.SessionUtil;
import com.evlanor.fw.runtime.util.DateUtil;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;

public class FMPhaseListener extends FMURLInterceptor implements PhaseListener {
	
    private static final long serialVersionUID = 1L;

	@Override
    public void beforePhase(PhaseEvent event) {
        // Because getPhaseId returns RESTORE_VIEW, this runs before that phase, so each step below
        // happens before any view is restored.
        FacesContext fc = FacesContext.getCurrentInstance();
        ExternalContext ec = fc.getExternalContext();

        HttpServletRequest request = (HttpServletRequest) ec.getRequest();
        HttpServletResponse response = (HttpServletResponse) ec.getResponse();
        
        doPostHandle_main(request, response);
    }

    @Override
    protected void doPostHandle_main(HttpServletRequest request, HttpServletResponse response) {
        // The context path is removed so that the prefixes below compare against application
        // paths: context "/fm" with URI "/fm/home/home.xhtml" gives "/home/home.xhtml". An empty
        // context path (root deployment) leaves the URI as it is.
        String contextPath  = request.getContextPath();
        String requestURI   = request.getRequestURI();

        if(!"".equals(contextPath)) {
            requestURI   = requestURI.substring(contextPath.length());
        }

        // Ajax requests skip the password check inside chkPwdDate and all menu selection updates.
        boolean isAjax = "XMLHttpRequest".equals(request.getHeader("X-Requested-With"));
        UserVO userVO = UserVO.getUser();
        TreeNodeMap requestMenu = null;
        UserMenuManager userMenuManager = null;

        // With mail authentication enabled, anonymous users may only reach the public areas
        if(PropertyManager.getBoolean("mail.auth.use", false)) {
            if(!requestURI.startsWith("/auth") && !requestURI.startsWith("/signup") && !requestURI.startsWith("/bbs") && !requestURI.startsWith("/error") && !UserVO.isLogin()) {
                // An anonymous Ajax call to the login page throws "NOT_LOGIN" out of beforePhase.
                // Any other non-public path for an anonymous user just returns, and no further
                // checks run.
                if(isAjax && requestURI.startsWith("/login/login.xhtml")) {
                    throw new RuntimeException("NOT_LOGIN");
                }
                return;
            }
        }

        // A null user or any "/login" or "/error" path (e.g. the page of error 700) skips password,
        // home redirect, menu selection and connection logging.
        if(userVO != null && !requestURI.startsWith("/login") && !requestURI.startsWith("/error")) {
            // The menu manager is read once here and used by the home redirect, the menu lookup
            // and the selection update below.
            userMenuManager  = userVO.getUserMenuManager();

            System.out.println("user[" + userVO.getLoginId() + "] was requested uri: " + requestURI);
            
            // Password expiry check
            if(!chkPwdDate(request.getSession(), isAjax, response, request)) return;
            
            // Home page requests are redirected to the user's default page or first my-menu entry
            if(requestURI.equals("/") || requestURI.equals(PropertyManager.getString("defaultURL.home", "/home/home.xhtml")) || requestURI.equals(PropertyManager.getString("defaultURL.home.mobile", "/home/mobile/home.xhtml"))) {
                try{
                	String redirectPage = null;
                	if(!FMSecurityContextHelper.isMobile(request)){
            	        redirectPage = userMenuManager.getDefaultPage();
            		}else{
            	        redirectPage = userMenuManager.getMobileDefaultPage();
            		}
                    // Both click flags are reset first. Only the fallback to the first my-menu
                    // path below sets the my-menu flag back to true.
                    setMenuClicked(false, false);
                    
                    if(redirectPage==null){
                        // The fallback reads the principal from the Spring Security context, not
                        // from userVO, and only uses it when it is a UserVO.
                        SecurityContext context = SecurityContextHolder.getContext();
                        if(context.getAuthentication().getPrincipal() instanceof UserVO){
                            UserVO userVo = (UserVO) context.getAuthentication().getPrincipal();
                            redirectPage = userVo.getFirstMyMenuPath();
                        }
                        if(redirectPage!=null){
                            setMenuClicked(false, true);                            
                        }
                    }
                    
                    // With no default page and no my-menu entry, or when that page is the one
                    // requested, there is no redirect. A redirect completes the response, so
                    // JSF runs no further phases and the menu handling below is left to the
                    // redirected request. Failures here are printed and processing continues
                    // with the menu lookup.
                    if(redirectPage!=null && !redirectPage.equals(requestURI)){
                    	response.sendRedirect(SessionUtil.getRequest().getContextPath()+redirectPage);
                        FacesContext currentContext = FacesContext.getCurrentInstance();
                        if(currentContext != null) {
                            currentContext.responseComplete();
                        }
                        return;
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            
            // When the result is null, a non-Ajax request clears the selected menu further down.
            requestMenu = getMenu(userMenuManager, request, requestURI);
            
            if(requestMenu != null) {
                System.out.println("user[" + userVO.getLoginId() + "] requestedMenu: " + requestMenu.toString());
            }
            
            // Internal-only menus are restricted to localhost and the configured internal IP patterns
            if(requestMenu != null && requestMenu.isInternalOnly()) {
                boolean isInternal = false;
                
                if(!FMSecurityContextHelper.getFirstRemoteAddr().equals("127.0.0.1") && !FMSecurityContextHelper.getFirstRemoteAddr().equals("0:0:0:0:0:0:0:1")) {
                    String[] internalIps = PropertyManager.getStringArray("permission.ip.check.internal", new String[]{});
                    for (String ip : internalIps) {
                       if(FMSecurityContextHelper.getFirstRemoteAddr().matches(ip)) {
                           isInternal = true;
                           break;
                       }
                    }
                }else{
                    isInternal = true;
                }
                
                if(!isInternal) {
                    try {
                        // The access-denied page is resolved under the context path. If the
                        // redirect fails, the exception is printed and the response is still
                        // marked complete so JSF stops.
                        response.sendRedirect(contextPath + PropertyManager.getString("permission.access.denied.url", "/login/access_denied.xhtml"));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    FacesContext currentContext = FacesContext.getCurrentInstance();
                    if(currentContext != null) {
                        currentContext.responseComplete();
                    }
                    return;
                }
            }
            
            // For Ajax requests the selected menu and its highlight stay as they are.
            if(!isAjax) {
                if(userMenuManager != null) {
                    TreeNodeMap selectedMenu = userMenuManager.getSelectedMenu();
                    
                    // This is an identity comparison. When the same node object is requested
                    // again, nothing is re-highlighted or re-logged.
                    if (requestMenu != null && requestMenu != selectedMenu) {
                        if(!requestMenu.isPopup()) {
                            // The highlight goes on the menu node and on its my-menu copy, which
                            // is found by menu ID, so both trees show the selection.
                            requestMenu.put("StyleClass", "menu-selected");
                            
                            TreeNodeMap requestedMyMenu = userMenuManager.findMyMenuById(requestMenu.getMenuId());
                            if(requestedMyMenu != null) {
                                requestedMyMenu.put("StyleClass", "menu-selected");
                            }
                        }
    
                        // Popup menus do not change the selected menu
                        if(!requestMenu.isPopup()) {
                            userMenuManager.setSelectedMenu(requestMenu);
                        }
                        
                        // initUpperMenus also runs for popup menus, with the popup's parent ID.
                        initUpperMenus(userMenuManager, requestMenu.getParentId());
                        
                        // Connection log
                        try {
                            // A failure in the connection log is printed and does not block the
                            // request.
                            ConnectLogManager.loggingDB(getClass(), UserVO.getLogParamMap(requestMenu.getPrgmId(), requestMenu.getMenuNm(), request.getRemoteAddr()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (requestMenu == null) {
                        // With no matching menu the selection becomes null, so the block below
                        // removes the old highlight.
                        userMenuManager.setSelectedMenu(null);
                    }
                    
                    // selectedMenu was read before this request updated it, so this clears the
                    // previous selection's highlight once the selection has changed.
                    if(selectedMenu != null && selectedMenu != userMenuManager.getSelectedMenu()) {
                        // Clear the highlight of the previously selected menu
                        selectedMenu.remove("StyleClass");
                        TreeNodeMap selectedMyMenu = userMenuManager.findMyMenuById(selectedMenu.getMenuId());
                        if(selectedMyMenu != null) {
                            selectedMyMenu.remove("StyleClass");
                        }
                    }
                }
            }
        }
    }
    
	
    /**
     * Sends error 700 when the logged-in user's password has expired.
     */
    protected boolean chkPwdDate(HttpSession session, boolean isAjax, HttpServletResponse response, HttpServletRequest request) {
        // When the session has any "from_sso" attribute, no expiry check is done.
        Object obj = session.getAttribute("from_sso");
        if(obj == null){    // skipped for SSO logins
            // The check runs only for non-Ajax requests from a logged-in user, and only when the
            // property is enabled; it defaults to false.
            if(!isAjax && UserVO.isLogin() && PropertyManager.getBoolean("password.security.chkPasswordDate", false)){
                // With the default cycle of 0, only a missing change time counts as expired.
                int changeCycle = PropertyManager.getInt("password.security.changeCycle", 0);
                Date pwdChgDate = UserVO.getUser().getPwdChangeTms();
                // A password changed at time T with a cycle of 90 is expired once the current time
                // reaches T plus 90 days. A null change time is expired whatever the cycle.
                if(pwdChgDate == null || (changeCycle>0 && (new Date().compareTo(DateUtil.addDate(pwdChgDate, Calendar.DATE, changeCycle))>=0))){
                    // The message key is stored as a request attribute, where the error-page
                    // handling can read it.
                    request.setAttribute("__MSG__", "PASSWORD_EXPIRE");
                    try {
                        // If sendError throws, the exception is printed and the method falls
                        // through to return true.
                        response.sendError(700);
                        return false;
                    } catch (IOException e) { e.printStackTrace();    }
                }
            }
        }
        return true;
    }
    
    @Override
    public void afterPhase(PhaseEvent event) {
        
    }

    @Override
    public PhaseId getPhaseId() {
        return PhaseId.RESTORE_VIEW;
    }
    
    /**
     * This needs a logged-in user, because it goes through UserVO.getUser() to reach the menu
     * manager.
     */
    protected void setMenuClicked(boolean isMenuClick, boolean isMyMenuClicked) {
        UserVO.getUser().getUserMenuManager().setMenuClicked(isMenuClick);
        UserVO.getUser().getUserMenuManager().setMyMenuClicked(isMyMenuClicked);
    }
    
    @SuppressWarnings("unused")
    protected void setSelectedCurrentMenu(String requestURI, UserMenuManager userMenuManager, TreeNodeMap selectedMenu, TreeNodeMap requestMenu) {
        if(UserVO.getUser().getUserMenuManager().isMyMenuClicked()) {
            LogManager.getAuthenticationLogger().debug("user[" + UserVO.getUser().getLoginId() + "] was clicked my menu: " + selectedMenu);
            initUpperMenus(userMenuManager, requestMenu.getParentId());
        } else if (UserVO.getUser().getUserMenuManager().isMenuClicked()) {
            LogManager.getAuthenticationLogger().debug("user[" + UserVO.getUser().getLoginId() + "] was clicked menu: " + selectedMenu);
            UserVO.getUser().getUserMenuManager().setMenuClicked(false);
        } else {
            LogManager.getAuthenticationLogger().debug("user[" + UserVO.getUser().getLoginId() + "] was not clicked menu, so direct url access : " + requestURI);
            LogManager.getAuthenticationLogger().debug("find menu matched by requestURI : " + requestMenu);
            initUpperMenus(userMenuManager, requestMenu.getParentId());
        }
    }
}

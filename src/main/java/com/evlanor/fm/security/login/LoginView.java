/*
 * View-scoped JSF bean for the login form. It holds the entered user ID, password and language,
 * and builds the language choices from LoginService. login() authenticates through a configurable
 * Spring Security provider, stores the result in the SecurityContext, gives the user a fresh menu
 * manager and hands over to a configurable success handler. Failures become localized messages
 * that are shown as faces messages.
 */
package com.evlanor.fm.security.login;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.exception.FMPasswordInputNumberException;
import com.evlanor.fm.security.FMAuthenticationProvider;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.mvc.security.UserMenuManagerImpl;
import com.evlanor.fm.util.SessionUtil;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.PropertyManager;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.security.web.authentication.AuthenticationSuccessHandler;

/**
 * 로그인을 제어하는 클래스
 *
 */
@ManagedBean
@ViewScoped
public class LoginView extends DefaultView {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is transient, so it is left out when the view-scoped bean is serialized.
	 */
	@Autowired
	transient LoginService service;

	private String userId;
	private String password;
	private String language;
	
	@PostConstruct
	@Override
	public void init(){
	    
	    super.init();
	}
	
	@Override
	public DefaultService getService() {
		return service;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public List<SelectItem> getLocaleList() throws Exception {

		List<SelectItem> selectItems = new ArrayList<SelectItem>();

		Map<String, Object> langCodeMap = service.getLangList();
		if (langCodeMap != null) {

			Iterator<String> it = langCodeMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Each map value, cast to String, becomes the option value and its key becomes the
				// label. Options follow the map's iteration order. A null map gives an empty list.
				SelectItem selectItem = new SelectItem((String) langCodeMap.get(key), key);
				selectItems.add(selectItem);
			}

		} else {
			return selectItems;
		}

		return selectItems;
	}

	/**
	 * 로그인 버튼 클릭시 처리 로직.
	 */
	public void login() throws Exception {

		try {

			doLogin(SessionUtil.getRequest(), SessionUtil.getResponse());

		} catch (Exception e) {

			// On failure the language is reset from the service, and the localized text built in
			// doLogin is shown under a fixed Korean summary.
			setLanguage(service.getLang());
			JSFReq.addMsg("에러", e.getMessage());

		}
	}

	public void doLogin(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// The provider bean name comes from "login.authenticationProvider". A bean of another
			// type fails the cast and ends in the generic error message.
			AuthenticationProvider authenticationProvider = (FMAuthenticationProvider) SpringBeanUtil
					.getBean(PropertyManager.getString("login.authenticationProvider", "fmAuthenticationProvider"));

			Authentication authentication = authenticationProvider
					.authenticate(new UsernamePasswordAuthenticationToken(userId, password));

			// spring security setting
			SecurityContext context = SecurityContextHolder.getContext();
			// The authentication is stored before the success handler runs, so the handler already
			// sees a logged-in context.
			context.setAuthentication(authentication);
			UserVO user = (UserVO) authentication.getPrincipal();
			
			// Each login gets a new menu manager, so the selection and click flags read by
			// FMPhaseListener start empty.
			user.setUserMenuManager(new UserMenuManagerImpl());

			AuthenticationSuccessHandler authenticationSuccessHandler = (AuthenticationSuccessHandler) SpringBeanUtil
					.getBean(PropertyManager.getString("login.authenticationSuccessHandler",
							"fmAuthenticationSuccessHandler"));
			// The success handler bean name is also configurable, with
			// "fmAuthenticationSuccessHandler" as default.
			authenticationSuccessHandler.onAuthenticationSuccess(request, response, authentication);
		} catch (UsernameNotFoundException e) {
			// An unknown user ID and a wrong password map to separate message keys, resolved in
			// the current language.
			throw new Exception(
					MessageBundle.getBundle(getLanguage()).getString("authentication.failure.username"));
		} catch (BadCredentialsException e) {
			throw new Exception(
					MessageBundle.getBundle(getLanguage()).getString("authentication.failure.password"));
		} catch (FMPasswordInputNumberException e) {
			throw new Exception(
					MessageBundle.getString(getLanguage(), "authentication.failure.password.limit", PropertyManager.getString("password.security.invaildInputNumber")));
		} catch (Exception e) {
			// Any other failure is printed and shown only as the generic authentication error.
			e.printStackTrace();
			throw new Exception(
					MessageBundle.getBundle(getLanguage()).getString("authentication.failure.error"));
		}
	}
}

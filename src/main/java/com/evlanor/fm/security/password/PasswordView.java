/*
 * Backs the password pages: the page fills the user id, email or user name, reset token and the
 * two password fields through the setters, then calls one of two actions. requestEmail checks the
 * user id against the email or name through the Spring authentication provider and asks
 * PasswordService to send a reset email. authEmailLink sets a new password either for the
 * logged-in account or through a reset token. Both actions report their outcome as page messages
 * whose text comes from MessageBundle in the language given by PasswordService.getLang().
 */
package com.evlanor.fm.security.password;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.security.FMAuthenticationProvider;
import com.evlanor.fm.security.SecurityConstant;
import com.evlanor.fm.security.UserIdAndEmailAuthenticationToken;
import com.evlanor.fm.security.UserIdAndNameAuthenticationToken;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.security.login.LoginService;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

@ManagedBean
@ViewScoped
public class PasswordView extends DefaultView {

	private static final long serialVersionUID = 1L;

	/**
	 * Transient keeps the Spring services out of the serialized view state; both are filled by
	 * autowiring.
	 */
	@Autowired
	private transient PasswordService service;
	
	@Autowired
	private transient LoginService loginService;
	
	
	private String userId;	
	private String email;
	private String userName;
	private String authToken;
	private String password;

	private String passwordConfirm;


	/**
	 * The base view is given the login service, while the password actions below call
	 * PasswordService directly.
	 */
	@Override
	public DefaultService getService() {
		return loginService;
	}

	
	
	
	public String getUserId() {
		return userId;
	}




	public void setUserId(String userId) {
		this.userId = userId;
	}




	public String getEmail() {
		return email;
	}




	public void setEmail(String email) {
		this.email = email;
	}




	public String getUserName() {
		return userName;
	}




	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	

	public String getAuthToken() {
		return authToken;
	}




	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}




	public String getPassword() {
		return password;
	}




	public void setPassword(String password) {
		this.password = password;
	}




	public String getPasswordConfirm() {
		return passwordConfirm;
	}




	public void setPasswordConfirm(String passwordConfirm) {
		this.passwordConfirm = passwordConfirm;
	}




	@Override
	@PostConstruct
	public void init() {
		super.init();
	}
	
	
    /*
	 * 계정에 등록된 정보이메일이나 사용자 이름으로 비밀번호 재설정 이메일을 보낸다.
	 */
    public void requestEmail() throws Exception
    {
    	try
    	{
    		
    		// The provider is looked up by bean name; a bean of another type fails the cast here
    		// and ends in the generic error message of the last catch.
    		AuthenticationProvider authenticationProvider = (FMAuthenticationProvider)SpringBeanUtil.getBean("fmAuthenticationProvider");
    		Authentication token = null;

    		String authType = SecurityConstant.EMAIL_AUTH_TYPE.IE.toString();

    		// Email wins when both email and userName are set (an empty page field counts as unset). IE
    		// goes with the email token and IN with the name token, and the same authType is passed to
    		// requestPwdInitEmail.
    		if(TextHelper.isNotEmpty(email))
    		{
    			authType = SecurityConstant.EMAIL_AUTH_TYPE.IE.toString();
    			token = new UserIdAndEmailAuthenticationToken(userId,email);
    		}
    		else if(TextHelper.isNotEmpty(userName))
    		{
    			authType = SecurityConstant.EMAIL_AUTH_TYPE.IN.toString();
    			token = new UserIdAndNameAuthenticationToken(userId,userName);
    		}

    		// Only a successful authentication reaches the email request; the returned
    		// Authentication is handed to the service together with authType.
    		Authentication authentication = authenticationProvider.authenticate(token);
  		
    		service.requestPwdInitEmail(authentication, authType);
    		
			JSFReq.addMsg("\uc644\ub8cc", MessageBundle.getString("emailAuth.success", service.getLang()));
    		
    	}
		catch (UsernameNotFoundException e) 
		{
			// A UsernameNotFoundException from either call in the try gets the user-name failure
			// message; Java requires these narrower catches ahead of the Exception catch.
			JSFReq.addMsg("\uc5d0\ub7ec", MessageBundle.getString("authentication.failure.username", service.getLang()));
		}
		catch (BadCredentialsException e) 
		{
			JSFReq.addMsg("\uc5d0\ub7ec", MessageBundle.getString("emailAuth.failure.emailInfo", service.getLang()));
		}
		catch (Exception e) 
		{
			JSFReq.addMsg("\uc5d0\ub7ec", MessageBundle.getString("emailAuth.failure.error", service.getLang()));
			// Any other failure is printed to standard error and shown to the user only as the
			// generic error message.
			e.printStackTrace();
		}
    }
		
    /*
	 * 로그인된 상태에서 토큰이 없으면 로그인 계정의 비밀번호를, 그 외에는 재설정 링크의 토큰으로 인증하여 비밀번호를 변경한다.
	 */
    public void authEmailLink() throws Exception
    {
    	// This check sits outside the try, so a missing password or confirmation reaches the
    	// caller as an exception instead of a page message.
    	if(password == null || passwordConfirm == null)
    		throw new Exception(MessageBundle.getString("passwordAuth.failure.confirm", service.getLang()));
    		    	
    	try
    	{
    		
        	UserVO userVo = UserVO.getUser();
        	
        	// A logged-in user with no token changes the password of the own account; a token, or
        	// no login, sends the request through the reset-link path, which takes no user object.
        	if(authToken == null && UserVO.isLogin()) 
        		service.chgPassword(userVo, password, passwordConfirm);
        	else
        		service.authenticationEmailLink(authToken, password, passwordConfirm);
			// The success message comes from this class's bundle and is added only when the chosen
			// service call returned without throwing.
			JSFReq.addMsg("\uc644\ub8cc", MessageBundle.getBundle(getClass(), service.getLang()).getString("password.changed"));
    	}
		catch (Exception e) 
		{
			// Errors become page messages, like in requestEmail (an Ajax call shows no exception).
			JSFReq.addMsg(FacesMessage.SEVERITY_ERROR, "\uc5d0\ub7ec", e.getMessage());
		}			
    }
 
}

/*
 * Spring service "loginService" bound to the Login query namespace. It returns the "sys.lang" code
 * map through the inherited getCode.
 */
package com.evlanor.fm.security.login;

import com.evlanor.fm.common.DefaultService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 로그인 서비스 클래스
 */
@Service("loginService")
public class LoginService extends DefaultService {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.security.login.Login";
	}

	/**
	 * 다국어 코드정보
	 * @throws Exception
	 */
	public Map<String, Object> getLangList() throws Exception {
		return super.getCode("sys.lang");
	}
}

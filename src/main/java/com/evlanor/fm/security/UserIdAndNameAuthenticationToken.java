/*
 * Carries a login ID and a name to FMAuthenticationProvider, which accepts it only when the name
 * equals the user's USER_NM column, then returns a new one with the UserVO as principal.
 */
package com.evlanor.fm.security;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * 로그인 ID + 이름으로 사용자를 확인하는 인증 요청 (비밀번호 재설정 메일용)
 */
public class UserIdAndNameAuthenticationToken extends AbstractAuthenticationToken {
	private static final long serialVersionUID = 1L;

	private final Object principal;
	private final String name;

	public UserIdAndNameAuthenticationToken(Object principal, String name) {
		super(null);
		this.principal = principal;
		this.name = name;
	}

	@Override
	public Object getCredentials() {
		return name;
	}

	@Override
	public Object getPrincipal() {
		return principal;
	}
}

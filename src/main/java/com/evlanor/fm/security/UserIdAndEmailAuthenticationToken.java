/*
 * Carries a login ID and an email to FMAuthenticationProvider, which accepts it only when the
 * email equals the user's EMAIL column, then returns a new one with the UserVO as principal.
 */
package com.evlanor.fm.security;

import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * 로그인 ID + 이메일으로 사용자를 확인하는 인증 요청 (비밀번호 재설정 메일용)
 */
public class UserIdAndEmailAuthenticationToken extends AbstractAuthenticationToken {
	private static final long serialVersionUID = 1L;

	private final Object principal;
	private final String email;

	public UserIdAndEmailAuthenticationToken(Object principal, String email) {
		super(null);
		this.principal = principal;
		this.email = email;
	}

	@Override
	public Object getCredentials() {
		return email;
	}

	@Override
	public Object getPrincipal() {
		return principal;
	}
}

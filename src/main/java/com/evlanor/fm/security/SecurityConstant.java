package com.evlanor.fm.security;

public class SecurityConstant {
	/** 비밀번호 재설정 메일 인증 방식: IE = ID + 이메일, IN = ID + 이름 */
	public enum EMAIL_AUTH_TYPE { IE, IN }
}

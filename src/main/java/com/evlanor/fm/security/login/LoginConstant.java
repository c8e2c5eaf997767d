/*
 * Holds a protected query key name shared within this package.
 */
package com.evlanor.fm.security.login;

public class LoginConstant {
	protected static final String UPDATE_AUTH_FAIL_QUERY_KEY = "updateAuthFail";
}

/*
 * An authentication failure type that carries only a message; as an AuthenticationException it is
 * unchecked.
 */
package com.evlanor.fm.exception;

import org.springframework.security.core.AuthenticationException;

/**
 * 비밀번호 입력 실패 횟수(password.security.invaildInputNumber)를 넘었을 때
 */
public class FMPasswordInputNumberException extends AuthenticationException {
	private static final long serialVersionUID = 1L;

	public FMPasswordInputNumberException(String msg) {
		super(msg);
	}
}

/*
 * A JSF exception handler factory that wraps each handler from the parent factory in a
 * DefaultExceptionHandler, so the parent's own handling sits beneath the wrapper.
 */
package com.evlanor.fw.runtime.base;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

/**
 * faces-config.xml에 등록하여 DefaultExceptionHandler를 사용한다.
 */
public class DefaultExceptionHandlerFactory extends ExceptionHandlerFactory {
	private final ExceptionHandlerFactory parent;

	public DefaultExceptionHandlerFactory(ExceptionHandlerFactory parent) {
		this.parent = parent;
	}

	@Override
	public ExceptionHandler getExceptionHandler() {
		return new DefaultExceptionHandler(parent.getExceptionHandler());
	}
}

package com.evlanor.fm.common;

import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.io.Serializable;

/**
 * JSF View 공통: init()에서 root context의 Bean을 @Autowired 필드에 주입한다.
 */
public abstract class DefaultView implements Serializable {
	private static final long serialVersionUID = 1L;

	protected abstract DefaultService getService();

	protected void init() {
		SpringBeanUtil.getContext().getAutowireCapableBeanFactory().autowireBean(this);
	}
}

package com.evlanor.fm.common.cache;

import java.io.Serializable;

import org.springframework.stereotype.Component;

/**
 * 메모리 캐시 갱신 관리 Bean (MenuView가 주입받는다).
 */
@Component
public class MemoryRefreshManager implements Serializable {
	private static final long serialVersionUID = 1L;
}

package com.evlanor.fm.security.util;

import java.util.LinkedHashMap;

/**
 * 조회 결과 행 Map (컬럼 순서 유지). cryptYN은 암호화 컬럼을 그대로 둘지(Y) 여부이다.
 */
public class DBResultMap extends LinkedHashMap {
	private static final long serialVersionUID = 1L;

	private boolean cryptYN = true;

	public boolean isCryptYN() {
		return cryptYN;
	}

	public void setCryptYN(boolean cryptYN) {
		this.cryptYN = cryptYN;
	}
}

package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.util.Map;

/**
 * Program의 fragment(FM_PAGE_FRAG) 생성/수정/복사
 */
public class PageHelper {
	private final BaseDAO dao;

	public PageHelper(BaseDAO dao) {
		this.dao = dao;
	}

	public void insertFrags(Map prgm) throws Exception {
		throw new UnsupportedOperationException("insertFrags");
	}

	public void updateFrag(Map frag) throws Exception {
		throw new UnsupportedOperationException("updateFrag");
	}

	public void updatePrgm(Map prgm) throws Exception {
		throw new UnsupportedOperationException("updatePrgm");
	}

	public void copyFrags(Map prgm, Object fromPrgmId, Object toPrgmId) throws Exception {
		throw new UnsupportedOperationException("copyFrags");
	}
}

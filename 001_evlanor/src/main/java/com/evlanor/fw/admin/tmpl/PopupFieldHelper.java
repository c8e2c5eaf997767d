package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.util.Map;

/**
 * Popup의 grid field(FM_POPUP_GRID)를 table field로 만든다.
 */
public class PopupFieldHelper {
	private final BaseDAO dao;

	public PopupFieldHelper(BaseDAO dao) {
		this.dao = dao;
	}

	public void onAfterInsert(Map popup) throws Exception {
		throw new UnsupportedOperationException("onAfterInsert");
	}
}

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

	/** popup(POPUP_ID, TABLE_NM)의 table field마다 grid 행 하나 (정렬 가능, PK만 검색 조건) */
	public void onAfterInsert(Map popup) throws Exception {
		dao.insert("com.evlanor.fm.Base.insertPopupGridFromTable", popup);
	}
}

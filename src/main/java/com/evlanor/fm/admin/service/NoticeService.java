/*
 * Configures DefaultService for the FM_NOTICE table under the Notice namespace, where each row is
 * keyed by the single ID column.
 */
package com.evlanor.fm.admin.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class NoticeService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.notice.Notice";
	}

	protected String getTableName() {
		return "FM_NOTICE";
	}

	/**
	 * NoticeTrgService shares this namespace but uses ID together with TRG_ID as its key.
	 */
	@Override
	public String[] getPks() {
		return new String[] { "ID" };
	}

}

/*
 * REST service over the FM_NOTICE table using the UserNotice mapper statements. Rows are keyed by
 * ID, so insertOrUpdate inserts a row without an ID.
 */
package com.evlanor.fm.mvc.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

/**
 * /user_notice: the same FM_NOTICE statements as the JSF UserNoticeView.
 */
@Service
public class UserNoticeService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.usernotice.UserNotice";
	}

	protected String getTableName() {
		return "FM_NOTICE";
	}

	@Override
	public String[] getPks() {
		return new String[] { "ID" };
	}

}

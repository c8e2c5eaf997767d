/*
 * Binds the inherited DefaultService operations to the notice namespace returned by getNameSpace.
 */
package com.evlanor.fm.admin.notice;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class NoticeService extends DefaultService {
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.notice.Notice";
	}
}

package com.evlanor.fm.admin.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class FmDdicService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.ddic.Ddic";
	}

	protected String getTableName() {
		return "FM_DDIC";
	}

	/**
	 * A dictionary entry is keyed by DD_ID together with DD_VALUE.
	 */
	@Override
	public String[] getPks() {
		return new String[] { "DD_ID", "DD_VALUE" };
	}

}

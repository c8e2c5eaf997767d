package com.evlanor.fm.mvc.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class DashboardMngService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.dashboardMng.DashboardMng";
	}

	protected String getTableName() {
		return "FM_DASHBOARD";
	}

	/**
	 * A dashboard item is keyed by ITEM_ID, the id that /update/dashboard/{itemId} lists.
	 */
	@Override
	public String[] getPks() {
		return new String[] { "ITEM_ID" };
	}

}

/*
 * REST service over the FM_TEAM table using the Team mapper statements, keyed by TEAM_CD alone.
 */
package com.evlanor.fm.admin.service;

import com.evlanor.fm.mvc.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class TeamService extends DefaultService {

	protected String getNameSpace() {
		return "com.evlanor.fm.admin.team.Team";
	}

	protected String getTableName() {
		return "FM_TEAM";
	}

	/**
	 * insertOrUpdate treats a row with no TEAM_CD value as new.
	 */
	@Override
	public String[] getPks() {
		return new String[] { "TEAM_CD" };
	}

}

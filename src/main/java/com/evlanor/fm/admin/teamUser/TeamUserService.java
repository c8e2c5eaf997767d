/*
 * Supplies the team-user query namespace, and all data access is inherited from DefaultService.
 */
package com.evlanor.fm.admin.teamUser;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class TeamUserService extends DefaultService{
	
	
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.teamUser.TeamUser";
	}
}

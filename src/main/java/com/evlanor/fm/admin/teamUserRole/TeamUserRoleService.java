/*
 * Supplies the team user-role query namespace, and every query and write comes from
 * DefaultService.
 */
package com.evlanor.fm.admin.teamUserRole;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class TeamUserRoleService extends DefaultService{


	protected String getNameSpace() {
		return "com.evlanor.fm.admin.teamUserRole.TeamUserRole";
	}
	
	
}

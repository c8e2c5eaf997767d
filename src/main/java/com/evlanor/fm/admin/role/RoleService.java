/*
 * Service for roles that resolves its DAO statements under the Role mapper namespace.
 */
package com.evlanor.fm.admin.role;

import com.evlanor.fm.common.DefaultService;

import org.springframework.stereotype.Service;

@Service
public class RoleService extends DefaultService {

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.role.Role";
	}
}

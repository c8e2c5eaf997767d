/*
 * Reads and edits per-user menu lists. Each method passes one query key of the UserMenu namespace,
 * plus the caller's map, to the inherited DefaultService helpers and returns their result
 * unchanged.
 */
package com.evlanor.fm.usermenu;

import com.evlanor.fm.common.DefaultService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 사용자별 메뉴 ID 목록과 마이메뉴 추가/삭제
 */
@Service("userMenuService")
public class UserMenuService extends DefaultService {
	private static final long serialVersionUID = 1L;

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.usermenu.UserMenu";
	}

	/** 사용자(또는 ROLE_NMS)가 볼 수 있는 program 메뉴 ID */
	public List<Integer> selectLeafMenuListFromUser(Map param) throws Exception {
		return selectListByQueryKey("selectLeafMenuList", param);
	}

	public List<Integer> selectMyMenuListFromUser(Map param) throws Exception {
		return selectListByQueryKey("selectMyMenuList", param);
	}

	/**
	 * The returned int is the helper's result for the insert or delete, passed through as is.
	 */
	public int addMyMenu(Map param) throws Exception {
		return insertByQueryKey("addMyMenu", param);
	}

	public int removeMyMenu(Map param) throws Exception {
		return deleteByQueryKey("removeMyMenu", param);
	}
}

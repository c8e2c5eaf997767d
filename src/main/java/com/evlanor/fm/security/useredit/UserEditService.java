package com.evlanor.fm.security.useredit;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.dao.SaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.stereotype.Service;

@Service("userEditService")
public class UserEditService extends DefaultService {
	
	@Autowired
	private PasswordEncoder passwordEncoder;
	@Autowired
	private SaltSource saltSource;
	
	
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.security.useredit.UserEdit";
	}
	
	/**
	 * On failure the error is printed and an empty map is returned instead of throwing.
	 */
	public Map selectInfoMap(String table, Map param)
	{
		Map map = new HashMap();
		try {
			map = selectInfo(table, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;		
	}
	
	@Override
	protected int updateDBTable(String table, Map param) throws Exception{
		
		UserVO userVO = UserVO.getUser();
		
		// The salt lookup is keyed to the account of the row saved (its USER_ID), or to the
		// logged-in account when the row names none; any caller LOGIN_ID is replaced.
		Map rowUser = param.get("USER_ID") == null ? null : (Map) selectInfo("FM_USER_VALID", param);
		param.put("LOGIN_ID", rowUser == null ? userVO.getLoginId() : rowUser.get("LOGIN_ID"));
		
		Map resultMap = selectOneByQueryKey("select_USER_ID", param);
		// param, UserVo를 통해 new PW를 암호화 해줌.
		String hashedPassword = (String) param.get("NEW_PASS");
		UserVO vo = new UserVO(resultMap);
		// Hashing is on only when password.security.encryption is true, and it defaults to false.
		// When it is off, NEW_PASS is stored as entered.
		boolean isEncrypted = PropertyManager.getBoolean("password.security.encryption",false);
		
		if(isEncrypted){
			hashedPassword = passwordEncoder.encodePassword(hashedPassword, saltSource.getSalt(vo));
		}
		
		
		// Ownership is checked after hashing but before NEW_PASS is replaced. If
		// CommonException.error returns, 0 is returned and no update runs.
		if(!validationUserInfo(param)){
			ResourceBundle resourceBundle = MessageBundle.getBundle(getLang());
			CommonException.error(resourceBundle.getString("FM_USER_ID_VALIDATION_MESSAGE"));
			return 0;
		}
		
		param.put("NEW_PASS", hashedPassword);
		
		return super.updateDBTable(table, param);
	}
	
	/**
	 * userId에 해당하는 loginId를 조회한다.
	 * 조회된 loginId와 설정된 loginId가 같은지 비교한다.
	 * 
	 * true : 동일한 loginId User
	 * false : 비동일 loginId User
	 * 
	 * @param param
	 * @throws Exception
	 */
	public boolean validationUserInfo(Map param) throws Exception {
		// With no USER_ID there is no row to match, so the check passes.
		if(param.get("USER_ID") == null) return true;
		// user id를 이용해 login id를 조회한다.
		Map userInfo = super.selectInfo("FM_USER_VALID", param);
		// Super admins pass whatever the lookup found.
		if(UserVO.isSuperAdmin())	return true;
		
		Object storedLoginId = (userInfo == null) ? null : userInfo.get("LOGIN_ID");
		if(storedLoginId != null && UserVO.getUser().getLoginId().equals(storedLoginId))	return true;
		
		return false;
	}
	
}

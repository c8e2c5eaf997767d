/*
 * Manages user rows. An insert is refused with a localized message if the FM_USER_VALID query
 * finds a clash. Passwords can be salted and encoded when enabled by property. Every delete also
 * removes the user's FM_USER_PRGM rows.
 */
package com.evlanor.fm.admin.user;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.base.MessageException;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.dao.SaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.stereotype.Service;

/**
* @File Name : UserService.java
*/
@Service
public class UserService extends DefaultService {

	
	@Autowired
	private PasswordEncoder passwordEncoder;
	@Autowired
	private SaltSource saltSource;
	
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.user.User";
	}

	@Override
	protected int insertDBTable(String table, Map param) throws Exception {
		// Any row found with the same parameters aborts the insert, so nothing is written to the
		// table.
		List<Map<String,Object>> list = super.selectList("FM_USER_VALID" , param);
		if(list.size() > 0){
			ResourceBundle resourceBundle  = MessageBundle.getBundle("com.evlanor.fm.common.message", getLang()) ;   
			throw new MessageException( new String[]{resourceBundle.getString("FM_USER_ID_VALIDATION_MESSAGE")});
		}
		
		return super.insertDBTable(table, param);
	}
	
	
	public int updatePassWordEnCript(Map param)  throws Exception {
		// The password value is taken from LOGIN_ID, so it starts out equal to the login id.
		String password = (String)param.get("LOGIN_ID");
		// The user's row is loaded only so that a UserVO can be built for saltSource to draw the
		// salt from.
		Map resultMap = this.selectOneByQueryKey("select_USER_ID", param); 
		UserVO vo = new UserVO(resultMap);
		// The property defaults to false, in which case the login id is stored as the password
		// unencoded.
		boolean encrypt = PropertyManager.getBoolean("password.security.encryption", false);
		if(encrypt){
			password = passwordEncoder.encodePassword(password, saltSource.getSalt(vo));
		}
		param.put("PASSWORD", password);
		return super.updateByQueryKey("update_pass_FM_USER", param);
	}
	
	// the screen deletes through deleteDBTable: go through deleteByQueryKey so the program rights go too
	@Override
	protected int deleteDBTable(String table, Map param) throws Exception {
		// For example, table FM_USER is deleted through the query key delete_FM_USER.
		return deleteByQueryKey("delete_" + table, param);
	}

	@Override
	public int deleteByQueryKey(String queryKey, Map param) throws Exception {
		// The count from this first delete is dropped. The method returns the count of
		// FM_USER_PRGM rows removed.
		super.deleteByQueryKey(queryKey, param) ;
		return super.deleteByQueryKey("FM_USER_PRGM", param);
	}	
	
	
}

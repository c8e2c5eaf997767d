/*
 * Backs the user-edit page, which shows one FM_USER row and lets the logged-in user change the
 * password. The inner FM_USER_Bean configures the generic table bean for that table: key USER_ID,
 * code list sys.ut for USER_TYPE, no child tables, and the row read through
 * UserEditService.selectInfoMap with the bean's searchParam. The password fields bind into
 * passWordParam, which check hands to PasswordService.
 */
package com.evlanor.fm.security.useredit;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.security.password.PasswordService;
import com.evlanor.fw.runtime.base.CommonException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class UserEditView extends DefaultView implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	@Autowired
	transient UserEditService service;
	@Autowired
	transient PasswordService passwordService;
	
	private FM_USER_Bean FM_USER;
	
	@Override
	public UserEditService getService() {
		return service;
	}
	
	public void setService(UserEditService service) {
		this.service = service;
	}
	@Override
	@PostConstruct
	protected void init() {
		super.init();
		// Built after super.init; as an inner class it reads the outer service fields, so both
		// must be wired before its methods run.
		FM_USER = new FM_USER_Bean();
	}
	
	
	public FM_USER_Bean getFM_USER() {
		return FM_USER;
	}
	
	
	public class FM_USER_Bean extends CommonMainTableBean{
		private static final long serialVersionUID = 1L;
		public Map passWordParam;
		public Map getpassWordParam(){
			return passWordParam;
		}
		public void setpassWordParam(Map passWordParam){
			this.passWordParam = passWordParam;
		}
		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			config.put("USER_TYPE", "sys.ut");	
			return config;
		}
		@Override
		protected String[] getInitPkKeys() {
			return new String[]{"USER_ID"};
		}
		@Override
		protected DefaultService getService() {
			return UserEditView.this.service;
		}
		@Override
		protected String getInitTableNm() {
			return "FM_USER";
		}
		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[]{};
		}
		@Override
		protected Map initSelRow(){
			// Each row load clears the typed passwords; check reads this map, so a row must be
			// loaded first or check fails with a NullPointerException.
			passWordParam = new HashMap();
			return service.selectInfoMap(getTableNm(), searchParam);
		}
		
		public void check(){
			String passWord = (String) passWordParam.get("NEW_PASS");
			String conformPassWord = (String) passWordParam.get("PASS_CONFIRM");
			try {
				// The account changed is the logged-in user from UserVO, not taken from the loaded
				// row; any error becomes a CommonException.error message.
				passwordService.chgPassword(UserVO.getUser(), passWord, conformPassWord);
				FacesContext.getCurrentInstance().addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, "\ube44\ubc00\ubc88\ud638\uac00 \uc815\uc0c1\uc801\uc73c\ub85c \ubcc0\uacbd\ub418\uc5c8\uc2b5\ub2c8\ub2e4. ", null));
			} catch (Exception e) {
				CommonException.error(e.getMessage());
			}
		}
	}
	
}

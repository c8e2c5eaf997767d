package com.evlanor.fm.admin.user;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

/**
* @File Name : UserView.java
* @Description : User 관리
*/
@ManagedBean
@ViewScoped
public class UserView extends DefaultView implements Serializable {

	@Autowired
	transient UserService service; 

	/**
	* SerialVesion UID
	*/
    private static final long serialVersionUID = 1L;

    @Override
    public UserService getService() {
	    return this.service;
	}

    public void setService(UserService service) {
        this.service = service;
    }

	@Override
	@PostConstruct
	protected void init() {
		super.init();
		// Teams added since the screen was last opened are offered again.
		service.clearCodeCache("db.adminTeamCode");
	}
	
    private FM_USER_Bean FM_USER = new FM_USER_Bean();
    public FM_USER_Bean getFM_USER() {
        return FM_USER;
    }

    // FM_USER 화면 용 bean
	public class FM_USER_Bean extends CommonMainTableBean {
		private static final long serialVersionUID = 1L;

		// 코드 code, msg properties 설정
	    @Override
	    protected Map getInitCodeConfig() {
			Map config = new HashMap();
			// 코드 예시
			config.put("USER_TYPE", "sys.ut");
			return config;
	    }

	    // PK key 값 설정
		@Override
	    protected String[] getInitPkKeys() {
	        return new String[] {"USER_ID"};
	    }

	    @Override
	    protected DefaultService getService() {
	        return service;
	    }

	    @Override
	    protected String getInitTableNm() {
	        return "FM_USER";
	    }

	    // 자식 BEAN 리스트
	    @Override
	    protected BaseTableBean[] getInitChildrenBean() {
	        return new BaseTableBean[] {};
	    }

	    @Override
	    protected boolean isGridGetData() {
	    	return true;
	    }
	    
	    @Override
	    protected void save(Map selRow) throws Exception {
	    	boolean isinsert = iduHelper.isInsert(selRow);
	    	super.save(selRow);
	    	// a newly inserted user gets the initial password set (encrypted if enabled)
	    	if(isinsert){
				service.updatePassWordEnCript(selRow);
    		}
	    }
	}

}

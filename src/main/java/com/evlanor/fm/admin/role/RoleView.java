/*
 * Backs a view-scoped JSF page that edits the FM_ROLE table as a master grid and FM_ROLE_PRGM as
 * its detail grid. Both inner table beans return the enclosing view's injected RoleService, so
 * that field must be set before either bean loads or saves data. The master bean lists the detail
 * bean as its child. After a successful save it asks the security helper to reload permissions.
 * New detail rows start with every permission flag set to yes.
 */
package com.evlanor.fm.admin.role;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.security.FMSecurityContextHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class RoleView extends DefaultView implements Serializable{
	private static final long serialVersionUID = 1L;
	
	@Autowired
	private FMSecurityContextHelper fmSecurityContextHelper;

	/**
	 * Marked transient, so it is left out of the serialized view state. Both inner beans hand this
	 * same field to their base classes through getService.
	 */
	@Autowired
	transient RoleService service;
	
	public RoleService getService() {
		return service;
	}

	public void setService(RoleService service) {
		this.service = service;
	}
	
	@PostConstruct
	protected void init(){
		super.init();
	}
	
	//Service별 변수를 추가하면 된다.
	private FM_ROLE_PRGM_Bean FM_ROLE_PRGM = new FM_ROLE_PRGM_Bean();
	
	/**
	 * Pages bind to the detail bean through this getter. It returns the single instance created
	 * with the view.
	 */
	public FM_ROLE_PRGM_Bean getFM_ROLE_PRGM() {
		return FM_ROLE_PRGM;
	}
	
	/**
	 * Declared after FM_ROLE_PRGM, and field initializers run in text order. So FM_ROLE_PRGM is
	 * already assigned when this bean is built and when getInitChildrenBean reads it.
	 */
	private FM_ROLE_Bean FM_ROLE = new FM_ROLE_Bean();
	
	public FM_ROLE_Bean getFM_ROLE() {
		return FM_ROLE;
	}
	
	/**
	 * Detail grid of program permissions for the role row selected in the master grid.
	 */
	public class FM_ROLE_PRGM_Bean extends CommonSubTableBean {

		private static final long serialVersionUID = 1L;
		
        /** insertRow시 select_yn 기본값*/
        private static final String insertSelYn = "Y";
        /** insertRow시 select_yn 기본값*/
        private static final String insertSelYnKo = "예";
        
		/**
		 * The five permission flag columns all use the same "sys.yn" code group for their values
		 * and display names.
		 */
		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			config.put("SELECT_YN", "sys.yn");
			config.put("UPDATE_YN", "sys.yn");
			config.put("DELETE_YN", "sys.yn");
			config.put("INSERT_YN", "sys.yn");
			config.put("PRINT_YN", "sys.yn");
			
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
				
			// Composite key, so one role can hold each program at most once.
			return new String[] {"ROLE_ID", "PRGM_ID"};
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_ROLE_PRGM";
		}
		
		/**
		 * insertRow 시 기본 설정들 
		 * 
		 * @param newSelRow
		 */
		@Override
		protected void onInsertRow(Map newSelRow) {
		
	        // When gridList is null, the new row is left without defaults.
	        if (gridList != null) {
	        	
	        	try {
					// The stored value of all five flags is "Y", and each matching _NM column gets
					// the display label below. A new row therefore both stores and shows full
					// access.
					newSelRow.put("SELECT_YN", insertSelYn);
					newSelRow.put("INSERT_YN", insertSelYn);
					newSelRow.put("DELETE_YN", insertSelYn);
					newSelRow.put("UPDATE_YN", insertSelYn);
					newSelRow.put("PRINT_YN", insertSelYn);
					
					newSelRow.put("SELECT_YN_NM", insertSelYnKo);
					newSelRow.put("UPDATE_YN_NM", insertSelYnKo);
					newSelRow.put("INSERT_YN_NM", insertSelYnKo);
					newSelRow.put("PRINT_YN_NM", insertSelYnKo);
					newSelRow.put("DELETE_YN_NM", insertSelYnKo);
				} catch (Exception e) {
					// Any failure while filling defaults is printed and swallowed, so insertion
					// still goes ahead.
					e.printStackTrace();
				}
	        }
			
		}
		
		
		
	}
	
	public class FM_ROLE_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			// Master rows are keyed by ROLE_ID alone.
			return new String[] {"ROLE_ID"};
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_ROLE";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			// Links the detail bean as this master's only child.
			return new BaseTableBean[] {FM_ROLE_PRGM};
		}
		
		
		/**
		 * 저장 후 권한을 새로고침한다.
		 * 
		 */
		@Override
		public void save() throws Exception {
			
			// Permissions reload only after the base save returns. If saving throws, the reload is
			// skipped.
			super.save();
			

			fmSecurityContextHelper.reloadPermissions();
			
		}

		/**
		 * CUD_CD = C 삽입
		 * 
		 */
		@Override
		public void insertRow() throws Exception {
			// The base insertRow is expected to leave the new row in selRow, which is then flagged
			// as a create with CUD_CD "C".
			super.insertRow();
			
			selRow.put("CUD_CD", "C");
		}
		
		
	}
}

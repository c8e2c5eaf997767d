/*
 * Backs a view-scoped JSF page for editing rows of the FM_LOG4J_CONFIG table. The Spring-injected
 * LogConfigService is exposed to the page and handed to the inner table bean. That bean supplies
 * the table name, the ID primary key, code lists for STATUS and LOGGER_LEVEL, and no child tables.
 * Grid loads add IS_USER=Y to the search for users who are not super admins. Row selection tells
 * the client whether the row may be edited.
 */
package com.evlanor.fm.admin.logconfig;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.util.JSFReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.primefaces.event.SelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class LogConfigView extends DefaultView 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Transient, so it is not written out when the view-scoped bean is serialized; the inner table
	 * bean reaches it through the outer instance.
	 */
	@Autowired
	transient LogConfigService service;
	
	@Override
	public LogConfigService getService() {
		return this.service;
	}

	public void setService(LogConfigService service) {
		this.service = service;
	}

	@PostConstruct
	protected void init() {
		super.init();
	}
	
	
	private FM_LOG4J_CONFIG_Bean FM_LOG4J_CONFIG = new FM_LOG4J_CONFIG_Bean();
	public FM_LOG4J_CONFIG_Bean getFM_LOG4J_CONFIG() {return FM_LOG4J_CONFIG;}
	
	public class FM_LOG4J_CONFIG_Bean extends CommonMainTableBean
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			config.put("STATUS", "sys.yn");
			config.put("LOGGER_LEVEL", "sys.log_level");
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[]{"ID"};
		}

		@Override
		protected DefaultService getService() {
			return LogConfigView.this.service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_LOG4J_CONFIG";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[0];
		}

		@Override
		protected boolean isGridGetData(){return true;}

		@Override
		protected List getGridListFromDB(Map searchParam) throws Exception {
			// The flag is put into the same map passed on to the superclass, so the grid query
			// receives IS_USER=Y for every user who is not a super admin.
			if(!UserVO.isSuperAdmin()){
				searchParam.put("IS_USER", "Y");
			}
			return super.getGridListFromDB(searchParam);
		}

		@Override
		protected boolean isClearOnInsertRow() {
			return true;
		}

		@Override
		public void onRowSelect(SelectEvent event) {
			// The callback is editable=false only when the user is neither a super admin nor holds
			// update permission; it is sent before the superclass handles the selection.
			if(!UserVO.isSuperAdmin() && !FMSecurityContextHelper.checkMethodPermission("update")){
				JSFReq.addCallBack("editable", "false");
			}else{
				JSFReq.addCallBack("editable", "true");
			}
		    super.onRowSelect(event);
		}
	}
}

/*
 * Backs a connection log screen with one lazily loaded FM_CONNECTLOG bean that has no keys, no
 * children and no master form, reading through LogService. Its only custom logic seeds the search
 * with an upper time bound.
 */
package com.evlanor.fm.admin.log;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.LazyMainTableBean;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class LogView extends DefaultView implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Autowired
	transient LogService service;
	
	@Override
	public LogService getService() {
		return service;
	}
	
	public void setService(LogService service) {
		this.service = service;
	}

	@Override
	@PostConstruct
	protected void init() {
		super.init();
	}
	
	private FM_CONNECTLOG_Bean FM_CONNECTLOG = new FM_CONNECTLOG_Bean();
	
	public FM_CONNECTLOG_Bean getFM_CONNECTLOG() {
		return this.FM_CONNECTLOG;
	}
	
	public class FM_CONNECTLOG_Bean extends LazyMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected void initSearchParam(Map searchParam) {
			// Captures the time when the search map is initialised, not when each search runs; no
			// lower bound is set here.
			searchParam.put("CONNECTTIME_TO", new Date());
		}
		
		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			// An empty key array: log rows are not identified by any key in this bean.
			return new String[] {  };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_CONNECTLOG";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return  new  BaseTableBean[] { };
		}
		
		@Override
		protected boolean hasMasterForm() {
			return false;
		}

		
	}
	
}

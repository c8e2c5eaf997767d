/*
 * Backs a screen that pairs a lazily loaded FM_CONNECTLOG_SUM summary grid with FM_CONNECTLOG as
 * its only child, both reading through LogPrgmService. The summary bean is keyed by PRGM_ID,
 * PRGM_NM and CONNECTTIME, while the detail bean declares no keys.
 */
package com.evlanor.fm.admin.logPrgm;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.LazyMainTableBean;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class LogPrgmView extends DefaultView implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Autowired
	transient LogPrgmService service;
	
	@Override
	public LogPrgmService getService() {
		return service;
	}
	
	public void setService(LogPrgmService service) {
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
	
	private FM_CONNECTLOG_SUM_Bean FM_CONNECTLOG_SUM = new FM_CONNECTLOG_SUM_Bean();
	
	public FM_CONNECTLOG_SUM_Bean getFM_CONNECTLOG_SUM() {
		return this.FM_CONNECTLOG_SUM;
	}
	
	public class FM_CONNECTLOG_Bean extends CommonSubTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			// Empty key array; rows of this sub table are not identified by keys of their own.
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
		protected Map initSelRow() {
			return super.initSelRow();
		}

	}
	
	public class FM_CONNECTLOG_SUM_Bean extends LazyMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			
			return config;
		}

		@Override
		protected boolean isGridGetData() {
			return true;
		}

		@Override
		protected String[] getInitPkKeys() {
			// Rows are identified by the combination of PRGM_ID, PRGM_NM and CONNECTTIME, so one
			// PRGM_ID may appear in several rows.
			return new String[] { "PRGM_ID", "PRGM_NM", "CONNECTTIME" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_CONNECTLOG_SUM";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			// FM_CONNECTLOG is the only child; the array is built from the outer field on each
			// call.
			return  new  BaseTableBean[] { FM_CONNECTLOG };
		}
		
		@Override
		protected Map initSelRow() {
			
			return super.initSelRow();
		}
		
		@Override
		protected boolean hasMasterForm() {
			return false;
		}

		
	}
	
}

/*
 * Backs the code administration screen with three table beans that form a chain: FM_CD_GRP groups
 * keyed by GRP_ID own FM_CD codes keyed by GRP_ID and CD_ID, which own FM_CD_NL per-language rows
 * that add LANG_TYPE to the key. Each bean reads and writes through the outer view's CodeService.
 * Saving the group bean then tells the codeHandler bean to reload.
 */
package com.evlanor.fm.admin.code;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CodeHandler;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class CodeView extends DefaultView implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Autowired
	transient CodeService service;
	
	@Override
	public CodeService getService() {
		return service;
	}
	
	public void setService(CodeService service) {
		this.service = service;
	}

	@Override
	@PostConstruct
	protected void init() {
		super.init();
	}
	
	private FM_CD_Bean FM_CD = new FM_CD_Bean();
	
	public FM_CD_Bean getFM_CD() {
		return this.FM_CD;
	}
	
	private FM_CD_GRP_Bean FM_CD_GRP = new FM_CD_GRP_Bean();
	
	public FM_CD_GRP_Bean getFM_CD_GRP() {
		return this.FM_CD_GRP;
	}
	
	private FM_CD_NL_Bean FM_CD_NL = new FM_CD_NL_Bean();
	
	public FM_CD_NL_Bean getFM_CD_NL() {
		return this.FM_CD_NL;
	}
	
	public class FM_CD_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[] { "GRP_ID", "CD_ID" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_CD";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			// FM_CD_NL is the only child; its keys extend this bean's GRP_ID and CD_ID with
			// LANG_TYPE.
			return  new  BaseTableBean[] { FM_CD_NL };
		}
		
		@Override
		protected boolean hasMasterForm() {
			return false;
		}

		
	}
	
	public class FM_CD_GRP_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[] { "GRP_ID" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_CD_GRP";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			// FM_CD is the only child; its keys add CD_ID to this bean's GRP_ID.
			return  new  BaseTableBean[] { FM_CD };
		}

		/** 저장 후 코드 목록(codeHandler)을 다시 읽는다. */
		@Override
		public void save() throws Exception {
			// The reload runs only after super.save() returns without throwing, so a failed save
			// never triggers it.
			super.save();
			((CodeHandler) SpringBeanUtil.getBean("codeHandler")).reload();
		}
		
	}
	
	public class FM_CD_NL_Bean extends CommonSubTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			
			// Pairs the LANG_TYPE column with the sys.lang code key.
			config.put("LANG_TYPE" , "sys.lang");
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[] { "GRP_ID", "CD_ID", "LANG_TYPE" };
		}


		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_CD_NL";
		}
		
	}
	
}

/*
 * Backs the data dictionary screen with one FM_DDIC table bean keyed by DD_ID and DD_VALUE, with
 * no child tables, working through DdicService. Besides the inherited save path it offers
 * memoryReload, which calls reload on the codeHandler bean on demand.
 */
package com.evlanor.fm.admin.ddic;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CodeHandler;
import com.evlanor.fm.common.CommonMainTableBean;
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
public class DdicView extends DefaultView implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	@Autowired
	transient DdicService service;
	
	@Override
	public DdicService getService() {
		return service;
	}
	
	public void setService(DdicService service) {
		this.service = service;
	}

	@Override
	@PostConstruct
	protected void init() {
		super.init();
	}
	
	private FM_DDIC_Bean FM_DDIC = new FM_DDIC_Bean();
	
	public FM_DDIC_Bean getFM_DDIC() {
		return this.FM_DDIC;
	}
	
public class FM_DDIC_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			// Pairs the USE_YN column with the sys.yn code key.
			config.put("USE_YN" , "sys.yn");
			return config;
		}

		@Override
		protected boolean isGridGetData() {
			return true;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[] { "DD_ID", "DD_VALUE" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_DDIC";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return  new  BaseTableBean[] { };
		}

		public void memoryReload() throws Exception {
			((CodeHandler) SpringBeanUtil.getBean("codeHandler")).reload();
		}
	}
	
}

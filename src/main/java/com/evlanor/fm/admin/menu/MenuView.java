/*
 * Backs a view-scoped JSF page that edits the FM_MENU table as a tree. The inner TreeMainTableBean
 * links rows by PARENT_ID and labels nodes with MENU_NM. It treats BigDecimal 1 as the root value
 * and maps USE_YN to the sys.yn code list. Data access goes through the Spring-injected
 * MenuService. Saving calls CacheManager.reloadMenu after the superclass save.
 */
package com.evlanor.fm.admin.menu;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.TreeMainTableBean;
import com.evlanor.fm.common.cache.CacheManager;
import com.evlanor.fm.common.cache.MemoryRefreshManager;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class MenuView extends DefaultView implements Serializable 
{
	private static final long serialVersionUID = 1L;
	@Autowired
	transient MenuService service;
	
	@Override
	public MenuService getService() {
		return this.service;
	}

	public void setService(MenuService service) {
		this.service = service;
	}

	@PostConstruct
	protected void init() {
		super.init();
	}
	@Autowired
	private MemoryRefreshManager memoryRefreshManager;

	private FM_MENU_Bean FM_MENU = new FM_MENU_Bean();
	public FM_MENU_Bean getFM_MENU() {return FM_MENU;}
	
	public class FM_MENU_Bean extends TreeMainTableBean
	{
		private static final long serialVersionUID = 1L;
		
		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			config.put("USE_YN", "sys.yn");
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[]{"ID"};
		}

		@Override
		protected DefaultService getService() {
			return MenuView.this.service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_MENU";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[0];
		}

		@Override
		protected String getParId() {
			return "PARENT_ID";
		}

		@Override
		protected String getTitleField() {
			return "MENU_NM";
		}

		@Override
		protected Object getRootStr() {
			return new BigDecimal("1");
		}

		public void save() throws Exception {
			// The reload runs only after super.save() returns; if the save throws,
			// CacheManager.reloadMenu is not called.
			super.save();
			CacheManager.reloadMenu();
		}
	}
}

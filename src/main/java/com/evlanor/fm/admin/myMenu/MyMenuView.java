/*
 * Backs a view-scoped JSF page where the logged-in user builds a personal menu list from the full
 * menu tree. Two inner beans share the Spring-injected MyMenuService. FM_MENU_Bean shows FM_MENU
 * as a tree rooted at BigDecimal 1, and FM_MY_MENU_Bean lists FM_MY_MENU rows keyed by MENU_ID and
 * USER_ID. addMyMenuDrop inserts the selected node's row for the current user, reloads that user's
 * my-menu data and clears the grid so it is fetched again. Deleting a grid row reloads the my-menu
 * data the same way.
 */
package com.evlanor.fm.admin.myMenu;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.TreeMainTableBean;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.usermenu.UserMenuView;
import com.evlanor.fw.runtime.base.MessageException;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.primefaces.event.NodeSelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class MyMenuView extends DefaultView implements Serializable 
{
	private static final long serialVersionUID = 1L;
	@Autowired
	transient MyMenuService service;
	
	@Override
	public MyMenuService getService() {
		return this.service;
	}

	public void setService(MyMenuService service) {
		this.service = service;
	}

	@PostConstruct
	protected void init() {
		super.init();
	}
	
	private FM_MENU_Bean FM_MENU = new FM_MENU_Bean();
	public FM_MENU_Bean getFM_MENU() {return this.FM_MENU;}

	private FM_MY_MENU_Bean FM_MY_MENU = new FM_MY_MENU_Bean();
	public FM_MY_MENU_Bean getFM_MY_MENU() {return FM_MY_MENU;}
	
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
			return MyMenuView.this.service;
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
		
		public void addMyMenuDrop(NodeSelectEvent event) throws Exception {
			// selRow is the map later passed to addMyMenu, so setting USER_ID here makes the
			// inserted FM_MY_MENU row belong to the current user; it is set before the PRGM_ID
			// check, so a rejected row still carries it.
			selRow.put("USER_ID", UserVO.getUser().getUserId());
			
			new UserMenuView(); 
			
			// Nodes without a PRGM_ID are rejected with a message looked up in the bundle for the
			// service's language, and nothing is inserted.
			if(selRow.get("PRGM_ID")==null){
				ResourceBundle resourceBundle = MessageBundle.getBundle(this.getClass(), MyMenuView.this.service.getLang());
				throw new MessageException(new String[]{resourceBundle.getString("FM_HW_OWNER_MENU_PRGM_ID")});
			}
			
			MyMenuView.this.service.addMyMenu(selRow); 
			
			// The reload and the grid reset run only after the insert succeeds, because addMyMenu
			// rethrows any insert failure.
			UserVO.getUser().getUserMenuManager().reloadMyMenu();
			
			// 그리드 삭제 (갱신)
			MyMenuView.this.FM_MY_MENU.gridList = null;
		}
		
	}
	
	public class FM_MY_MENU_Bean extends CommonMainTableBean
	{
		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			config.put("MENU_ID", "148");
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[]{"MENU_ID", "USER_ID"};
		}

		@Override
		protected DefaultService getService() {
			return MyMenuView.this.service;
		}

		@Override
		protected String getInitTableNm() { return "FM_MY_MENU"; }
	    
	    @Override
		protected boolean isGridGetData(){return true;}
	    
	    @Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[0];
		}
	    
	    @Override
	    public List getGridList() throws Exception {
	    	// USER_ID is written into the shared searchParam on every call, overwriting any
	    	// earlier value, so each grid fetch carries the current user's ID.
	    	searchParam.put("USER_ID", UserVO.getUser().getUserId());
	    	return super.getGridList();
	    }
	    
	    @Override
	    protected boolean hasMasterForm(){
	    	return false;
	    }
	    
	    public void deleteRow() throws Exception{
	    	// The reload runs only after super.deleteRow() returns; a delete that throws leaves
	    	// the loaded my-menu data untouched.
	    	super.deleteRow();
	    	UserVO.getUser().getUserMenuManager().reloadMyMenu();
	    }
	}

}

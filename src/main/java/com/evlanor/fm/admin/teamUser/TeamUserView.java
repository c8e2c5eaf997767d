/*
 * Drives a screen that pairs a team tree (FM_TEAM) with a user grid (FM_USER) registered as the
 * tree's only child, with both going through TeamUserService. Saving the tree first copies the
 * selected team's code into the user bean's selected row, then reloads the users. Selecting a user
 * row clears the user bean's code cache and reuses the selected row as its search parameters.
 * Deleting reloads the grid.
 */
package com.evlanor.fm.admin.teamUser;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.TreeMainTableBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.primefaces.event.SelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class TeamUserView extends DefaultView implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	transient TeamUserService service;
	
	
	@Override
	public TeamUserService getService() {
		return service;
	}

	public void setService(TeamUserService service) {
		this.service = service;
	}
	
	@Override
	@PostConstruct
	protected void init(){

		super.init();
	}
	
	
	/* TABLE INFO START */
	
	private FM_USER_Bean FM_USER = new FM_USER_Bean(); 
	
	public FM_USER_Bean getFM_USER() {
		return FM_USER;
	}
	

	/* TABLE INFO END */
	
	public class FM_USER_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;
		
		@Override
		public void deleteRow() throws Exception {
			super.deleteRow();
		}
		
		protected Map getInitCodeConfig() {
			Map map = new HashMap();
		
			return map;
		}
		
		protected String[] getInitPkKeys(){
			return new String[]{"USER_ID"};
		}
		
		protected DefaultService getService(){
			return service;
		}
		
		protected String getInitTableNm(){
			return "FM_USER";
		}
		
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[]{};
		}

		@Override
		public void onRowSelect(SelectEvent event) {
			super.onRowSelect(event);
			
			FM_USER.clearCodeCache();
			// searchParam now refers to the same map object as selRow, so later changes to either
			// show up in both.
			FM_USER.searchParam = selRow;
		}
		
		@Override
		public void delete() throws Exception {
			super.delete();
			// The reload after the inherited delete makes the grid drop the removed rows.
			reload();
		}

	}	
	
	private FM_TEAM_Bean FM_TEAM = new FM_TEAM_Bean(); 
	
	public FM_TEAM_Bean getFM_TEAM() {
		return FM_TEAM;
	}
	
	public class FM_TEAM_Bean extends TreeMainTableBean {

		private static final long serialVersionUID = 1L;
		
		// use when there is no UI for master level
		protected boolean hasMasterForm() {
			return false;
		}
		
		protected Map getInitCodeConfig() {
			Map map = new HashMap();
		
				map.put("USE_YN" , "sys.yn");
			
			
			return map;
		}
		
		protected String[] getInitPkKeys(){
			return new String[]{"TEAM_CD"};
		}
		
		protected DefaultService getService(){
			return service;
		}
		
		protected String getInitTableNm(){
			return "FM_TEAM";
		}
		
		protected String getParId(){
			return "PARENT_CD";
		}
		
		protected String getTitleField(){
			// An empty title field means this tree names no parent-title column, unlike the role
			// screen.
			return "";
		}
		
		// root node value of the tree
		protected Object getRootStr(){
			// This tree is rooted at the team whose key is the number 301001.
			return new BigDecimal("301001");
		}
		
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[]{FM_USER};
			
		}
	
		@Override
		public void save() throws Exception {
			
			// The team code is copied into the user's selected row before super.save(), so the
			// child row carries its foreign key. The copy is skipped when the tree row has no
			// TEAM_CD.
			if (selRow.get("TEAM_CD") != null) {
				FM_USER.selRow.put("TEAM_CD", selRow.get("TEAM_CD") );//자식노드 fk
			}
			
			super.save();
			
			// The user grid is refreshed only after the save has finished.
			FM_USER.reload(); 
			
		}

	}
}

/*
 * Drives a team administration screen that shows a team tree (FM_TEAM) beside the roles granted to
 * the selected team (FM_TEAM_ROLE). Both beans read and write through the injected
 * TeamRoleService. The tree bean registers the role bean as its only child, and saving the tree
 * reloads the role grid afterwards. A role row inserted in the grid takes its TEAM_CD from the row
 * currently selected in the tree.
 */
package com.evlanor.fm.admin.teamRole;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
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

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class TeamRoleView extends DefaultView implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	transient TeamRoleService service;
	
	
	@Override
	public TeamRoleService getService() {
		return service;
	}

	public void setService(TeamRoleService service) {
		this.service = service;
	}
	
	@Override
	@PostConstruct
	protected void init(){

		super.init();
	}
	
	
	/* TABLE INFO START */
	
	private FM_TEAM_Bean FM_TEAM = new FM_TEAM_Bean(); 
	
	public FM_TEAM_Bean getFM_TEAM() {
		return FM_TEAM;
	}
	
	private FM_TEAM_ROLE_Bean FM_TEAM_ROLE = new FM_TEAM_ROLE_Bean(); 
	
	public FM_TEAM_ROLE_Bean getFM_TEAM_ROLE() {
		return FM_TEAM_ROLE;
	}
	

	/* TABLE INFO END */
	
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
		
		// field holding the parent's name shown as the title
		protected String getTitleField(){
			return "PARENT_CD_NM";
		}
		
		// root node value of the tree
		protected Object getRootStr(){
			// The tree starts from the team whose key is the number 1, given as a BigDecimal
			// rather than a string.
			return new BigDecimal("1");
		}
		
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[]{FM_TEAM_ROLE};
		}
	
		@Override
		public void save() throws Exception {
			super.save();
			
			// The reload runs after super.save(), so the role grid is read again only once the
			// team changes are written.
			FM_TEAM_ROLE.reload();
			
		}

	}
	
	public class FM_TEAM_ROLE_Bean extends CommonSubTableBean {

		private static final long serialVersionUID = 1L;
		
		protected Map getInitCodeConfig() {
			Map map = new HashMap();
		
			return map;
		}
		
		protected String[] getInitPkKeys(){
			// A role row is identified by its team and its role together, so one team can hold
			// several roles.
			return new String[]{"TEAM_CD", "ROLE_ID"};
		}
		
		protected DefaultService getService(){
			return service;
		}
		
		protected String getInitTableNm(){
			return "FM_TEAM_ROLE";
		}
		
		@Override
		public void insertRow() throws Exception {
			//각 row에 CUDCD 값을 C로 셋팅 
			super.insertRow();
			// CUD_CD "C" flags the new row for creation. TEAM_CD is copied from the tree's
			// selected row so that the new role belongs to the team in focus.
			selRow.put("CUD_CD", "C");
			selRow.put("TEAM_CD", FM_TEAM.selRow.get("TEAM_CD"));
		}

	}
	
}

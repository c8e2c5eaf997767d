package com.evlanor.fm.admin.teamUserRole;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.base.MessageException;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.MapUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.component.html.HtmlSelectBooleanCheckbox;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;
import javax.faces.model.SelectItem;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Per-user program permissions. FM_USER_PRGM is the master grid and FM_USER_PRGM_SUB is the child
 * that stores the checked permissions.
 */
@ManagedBean
@ViewScoped
public class TeamUserRoleView extends DefaultView implements Serializable {

	private static final long serialVersionUID = 1L;

	@Autowired
	transient TeamUserRoleService service;
	
	
	@Override
	public TeamUserRoleService getService() {
		return service;
	}

	public void setService(TeamUserRoleService service) {
		this.service = service;
	}

	@Override
	@PostConstruct
	protected void init(){

		super.init();
	}
		 
	private FM_USER_PRGM_Bean FM_USER_PRGM = new FM_USER_PRGM_Bean(); 
	
	public FM_USER_PRGM_Bean getFM_USER_PRGM() {
		return FM_USER_PRGM;
	}
	
	private FM_USER_PRGM_SUB_Bean FM_USER_PRGM_SUB = new FM_USER_PRGM_SUB_Bean(); 
	
	public FM_USER_PRGM_SUB_Bean getFM_USER_PRGM_SUB() {
		return FM_USER_PRGM_SUB;
	}
	public class FM_USER_PRGM_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;
		

		/**
		 * Search key for the team. getGridList writes the same key as the literal "TEAM_CD".
		 */
		private static final String teamCode="TEAM_CD";

		protected Map getInitCodeConfig() {
			Map map = new HashMap();
		
				// The five permission flags all use the sys.yn code list.
				map.put("SELECT_YN" , "sys.yn");
				map.put("UPDATE_YN" , "sys.yn");
				map.put("DELETE_YN" , "sys.yn");
				map.put("INSERT_YN" , "sys.yn");
				map.put("PRINT_YN" , "sys.yn");
			
			
			return map;
		}
		
		//get team list which user owns
		//폼 객체 데이터 세팅 - 팀객체가져오기
		public List<SelectItem> getTeamOwnerList() throws Exception {
			List<SelectItem> selectItemList = new ArrayList<SelectItem>();
			//case 1：If super Admin，can choose all of the teams
			if (UserVO.isSuperAdmin()) {
				//Get team list
				List<Map> list =getTeamList(null);
				//Convert the team map list of team into SelectItem format
				for (Map map : list) {
					//Convert the team map list of team into SelectItem format
					SelectItem selectItem = new SelectItem(map.get("TEAM_CD"),(String)map.get("TEAM_NM"));
					selectItemList.add(selectItem);
				}
				return selectItemList;

			}else {
				//case 2：if not super Admin，will only return to the team which is user belongs to
				Map param = new HashMap();
				param.put("USER_ID", UserVO.getUser().getLoginId());
				//logins users admin and users belong to the team of the owner only
				List<Map> list = getTeamList(param);
				//convert list to SelectItem format
				for (Map map : list) {
					SelectItem selectItem = new SelectItem(map.get("TEAM_CD"), (String)map.get("TEAM_NM"));
					selectItemList.add(selectItem);
				}
				return selectItemList;
			}

		}

		/**
		 * A null param means the FM_TEAM query runs with no user filter.
		 */
		public List<Map> getTeamList(Map param) throws Exception {
			return service.selectList("FM_TEAM", param);
		}

		//code of the first team found, or null
		public Object getFirstTeam(Map param) throws Exception {
			List<Map> list = service.selectList("FM_TEAM", param);
			// Only the first row's TEAM_CD is used, so which team is chosen depends on the FM_TEAM
			// query order.
			if(list.size()>0) {
				return list.get(0).get("TEAM_CD");
			}
			return null;
		}

		// sets the first team as the search team when no team was set yet
		@Override
		public List getGridList() throws Exception {

			// A default team is picked only while no team is chosen, so a team the user already
			// picked is kept.
			if(searchParam.get(teamCode)==null) {

				Object firstTeam = null;

				if(UserVO.isSuperAdmin()) {
					//get the first value
					firstTeam=getFirstTeam(searchParam);

				}else { 

					// USER_ID stays in searchParam, so later grid queries are also filtered by the
					// login ID.
					searchParam.put("USER_ID",UserVO.getUser().getLoginId());
					if(getFirstTeam(searchParam)!=null) {
						firstTeam=getFirstTeam(searchParam);
					}
				}

				// If no team is found, the grid loads without a TEAM_CD filter.
				if(firstTeam!=null) {
					searchParam.put("TEAM_CD", firstTeam);
				}
			}

			return super.getGridList();
		}
		
		public void copyTeamuserRole(){
			
			// Rows checked in the grid arrive in the request under "<table>_CHK_ID" and become the
			// update rows.
			iduHelper.setUpdateRows( JSFReq.getCheckedInGrid(getTableNm() + "_CHK_ID"));
			Set<Map> saveRows=iduHelper.getUpdateRows();
			//Get i18n property file
			ResourceBundle resourceBundle = MessageBundle.getBundle(this.getClass(), service.getLang());
			
			if(saveRows!=null){
				for(Map m:saveRows){
					//1.누구의 권한을 복사할지 선행 user 를 선택하여야하는데, 선행user가 없으면 아무것도 copy하지 않는다.
					if(FM_USER_PRGM_SUB.searchParam.get("USER_ID")!=null) {
						//1.1. Remove the row from the grid list
						FM_USER_PRGM_SUB.gridList.remove(m);
						//mark the *_YN_BOOLEAN flags of denied permissions
						FM_USER_PRGM_SUB.setSelectYnBoolean(m);
						//1.2. Add the row to the grid list again
						FM_USER_PRGM_SUB.gridList.add(m);
					}else {
						//2.없으면 error 발생
						CommonException.error(resourceBundle.getString("FM_USER_PRGM_VALIDATION_ROLE_USER"));
					}
				}
			}
			

		}
		
		@Override
		public void reload( FacesEvent actionEvent ){

			super.reload(actionEvent);
			
		}

		/**
		 * Data is loaded into this grid.
		 */
		protected boolean isGridGetData() {
			return true;
		} 
		
				
		// use when there is no UI for master level
		protected boolean hasMasterForm() {
			return false;
		}
	
		protected String[] getInitPkKeys(){
			// A permission row is identified by user, program and role together.
			return new String[]{"USER_ID", "PRGM_ID", "ROLE_ID"};
		}
		
		protected DefaultService getService(){
			return service;
		}
		
		protected String getInitTableNm(){
			return "FM_USER_PRGM";
		}
		
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[]{FM_USER_PRGM_SUB};
		}
		
		

	}	
	
	public class FM_USER_PRGM_SUB_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;

		protected Map getInitCodeConfig() {
			Map map = new HashMap();
		
				map.put("SELECT_YN" , "sys.yn");
				map.put("UPDATE_YN" , "sys.yn");
				map.put("DELETE_YN" , "sys.yn");
				map.put("INSERT_YN" , "sys.yn");
				map.put("PRINT_YN" , "sys.yn");
			
			
			return map;
		}
		
		protected String[] getInitPkKeys(){
			return new String[]{"USER_ID", "PRGM_ID", "ROLE_ID"};
		}
		
		protected DefaultService getService(){
			return service;
		}
		
		protected String getInitTableNm(){
			return "FM_USER_PRGM_SUB";
		}
		
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[]{};
		}
		
		@Override
		protected List getGridListFromDB(Map searchParam) throws Exception {
			List list;
			//grid에서 선택된 행 저장
			Map oldSelRow = selRow;
			
			list = getService().selectList(getTableNm(), searchParam);
			
			int idx = 1;
			for(Object obj : list) {
				Map m = (Map)obj;
				// Rows without a ROW_KEY are numbered in list order starting at 1, so three such
				// rows get 1, 2 and 3.
				if ( m.get("ROW_KEY") == null ) {
					m.put(ROW_KEY, idx++ );
				}
				
				// keep the previously selected row selected after reloading
				if(oldSelRow!=null && MapUtil.isSame(m, oldSelRow, getPkKeys())){
					selRow = m; 
                    iduHelper.clear(oldSelRow);
                    MapUtil.copyNotExist(oldSelRow, selRow);
					oldSelRow = null;
				}
			}
			
			return list;
		}
		
		@Override
		public List getGridList() throws Exception {
			return super.getGridList();
		}
		
		
		//store the checked roles
		@Override
		public void save() throws Exception {
			try {
			//Get i18n property file
			ResourceBundle resourceBundle = MessageBundle.getBundle(this.getClass(), service.getLang());	
			//1.collect the checked rows
			iduHelper.setUpdateRows( JSFReq.getCheckedInGrid(getTableNm() + "_CHK_ID"));
			//2.Separate update and insert which are selected
			Set<Map> saveRows=iduHelper.getUpdateRows();
			
			if(saveRows!=null){
				for(Map m:saveRows){
					// Rows that already exist are updated. All others are inserted for the
					// selected user.
					if(iduHelper.isUpdate(m)){ // Update
						//Directly update when authority already exists
						service.updateByQueryKey("update_FM_USER_PRGM_SUB", m);
					}else { // insert
						//Insert if the permission settings do not exist
						//a user must be selected
						if(FM_USER_PRGM_SUB.searchParam.get("USER_ID")!=null) {
							// The inserted row takes its USER_ID from the child grid's search, not
							// from the checked row.
							m.put("USER_ID", FM_USER_PRGM_SUB.searchParam.get("USER_ID"));
							//insert user program user
							service.insertByQueryKey("insert_FM_USER_PRGM_SUB", m);
						}else {
							//no user selected
							throw new MessageException(new String[]{resourceBundle.getString("FM_USER_PRGM_VALIDATION_ROLE_USER")});
						}
					}	
				}
			}
			   //save complete and reload the table
			   FM_USER_PRGM_SUB.reload((ActionEvent) null);
			} catch(Exception e) {
				CommonException.error(e);
			}
		}
		
		@Override
		public void reload( FacesEvent actionEvent ){
			
			// With a user selected, the master grid is filtered by that user and set to null so it
			// queries again.
			if(searchParam.get("USER_ID") != null) {//사용자가 선택된 경우
				// put the selrow value to show again
				TeamUserRoleView.this.FM_USER_PRGM.searchParam.put("USER_ID",searchParam.get("USER_ID"));
				TeamUserRoleView.this.FM_USER_PRGM.gridList=null;
				super.reload(actionEvent);
			}else if(TeamUserRoleView.this.FM_USER_PRGM.searchParam.get("USER_ID")!=null){//선택된 사용자가 없을경우 상위행선택 필요
				// With no user selected but a user filter left on the master, the filter is
				// removed and the child list is emptied.
				TeamUserRoleView.this.FM_USER_PRGM.searchParam.remove("USER_ID");//clear the parent's user search
				TeamUserRoleView.this.FM_USER_PRGM.gridList=null;
				gridList = new ArrayList();//init the list
			}else{
				// If neither, reset the parent gridlist
				TeamUserRoleView.this.FM_USER_PRGM.gridList=null;
			}

		}
		
		//the parent list is loaded again after a row is deleted
		@Override
		public void deleteRow() throws Exception {
			super.deleteRow();
			// Setting the master list to null makes it load again after a child row is deleted.
			TeamUserRoleView.this.FM_USER_PRGM.gridList=null;
		}
		
		/**
		 * Only a value of "N" sets its *_BOOLEAN flag to "N". Any other value leaves the existing
		 * flag as it is.
		 */
		public void setSelectYnBoolean(Map param) {
			
			if("N".equals(param.get("SELECT_YN"))) {
				param.put("SELECT_YN_BOOLEAN", "N");
			}
			if("N".equals(param.get("UPDATE_YN"))) {
				param.put("UPDATE_YN_BOOLEAN", "N");
			}
			if("N".equals(param.get("DELETE_YN"))) {
				param.put("DELETE_YN_BOOLEAN", "N");
			}
			if("N".equals(param.get("INSERT_YN"))) {
				param.put("INSERT_YN_BOOLEAN", "N");
			}
			if("N".equals(param.get("PRINT_YN"))) {
				param.put("PRINT_YN_BOOLEAN", "N");
			}
		}
		
		private HtmlSelectBooleanCheckbox checkbox;
		
	}
	
	
}

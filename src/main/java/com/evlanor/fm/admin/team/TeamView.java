/*
 * Backs a view-scoped JSF page that edits the FM_TEAM table as a tree through TreeMainTableBean.
 * PARENT_CD links each row to its parent, and a numeric zero is used as the root value. Deleting a
 * row is refused when the FM_TEAM_PARENT query returns any rows for it. Saves and deletes both
 * reload the tree afterward, so the page shows the stored hierarchy.
 */
package com.evlanor.fm.admin.team;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.TreeMainTableBean;
import com.evlanor.fm.common.cache.MessageBundle;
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

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class TeamView extends DefaultView implements Serializable{
	private static final long serialVersionUID = 1L;

	private boolean isFirstcompany = true;
	
	@Autowired
	transient TeamService service;
	
	public TeamService getService() {
		return service;
	}

	public void setService(TeamService service) {
		this.service = service;
	}
	
	@PostConstruct
	protected void init(){
		super.init();
	}
	
	private FM_TEAM_Bean FM_TEAM = new FM_TEAM_Bean();
	public FM_TEAM_Bean getFM_TEAM() {
		return FM_TEAM;
	}
	
	public class FM_TEAM_Bean extends TreeMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			config.put("USE_YN","sys.yn");
			
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[] { "TEAM_CD" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_TEAM";
		}

		@Override
		protected String getParId() {
			// Column holding each row's parent TEAM_CD, which the tree base class uses to nest
			// rows.
			return "PARENT_CD";
		}
		
		@Override
		protected String getTitleField(){
			// Tree nodes show the PARENT_CD_NM value as their title.
			return "PARENT_CD_NM";
		}
		
		/**
		 * insertRoot 재정의
		 * 따로 쿼리를 넣고 싶으면 추가하면 된다.
		 * 
		 */
		@Override
		public void insertRoot() throws Exception {
			super.insertRoot();
		}
		
		/**
		 * root노드 설정값 설정
		 * 
		 */
		@Override
		protected Object getRootStr() {
			// Root value handed to the tree base class. It is a BigDecimal zero, not a string.
			return new BigDecimal("0");
		}
		

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			// Empty, so no detail grid follows the selected team.
			return new BaseTableBean[] { };
		}
		
	    /**
		 * 삭제 전
		 * 자식이 있는 경우 삭제가 안되도록 설정
		 * 
		 * @param selRow FM_TEAM Row
		 * @throws Exception Exception
		 */
		@Override
		protected void onBeforeDelete(Map selRow) throws Exception {
			// The refusal message is looked up in the bundle for this class in the service's
			// current language.
			ResourceBundle resourceBundle = MessageBundle.getBundle(this.getClass(), service.getLang());

			List<Map<String, Object>> list = service.selectList("FM_TEAM_PARENT", selRow);
			// For example, a team for which the query returns one row gives size 1, so a
			// MessageException is thrown and the base onBeforeDelete never runs.
			if (list.size() > 0) {
				throw new MessageException(new String[] { resourceBundle.getString("FM_TEAM_DELETE_MESSAGE_PARENT") });
			}

			super.onBeforeDelete(selRow);
		}
		
		
		/**
		 * 저장 시 reload시킬 수 있게 추가함.
		 * 
		 */
		@Override
		public void save() throws Exception {
			
			super.save();
			
			// Reloads only after the base save returns without throwing.
			reload();
		}
		
		/**
		 * 삭제 시 새로고침 시킬 수 있도록 설정함.
		 * 
		 */
		@Override
		public void delete() throws Exception {
			
			super.delete();
			
			// The same order applies to delete: the tree reloads only when the base delete
			// succeeds.
			reload();
		}
		
		
		/**
		 * 자식노드 삽입 시 CUD_CD삽입
		 * 
		 */
		@Override
		public void insertChild() throws Exception {
			super.insertChild();
			
			// The child row just created in selRow is flagged as a create with CUD_CD "C".
			selRow.put("CUD_CD", "C");
		}
		
	}
}

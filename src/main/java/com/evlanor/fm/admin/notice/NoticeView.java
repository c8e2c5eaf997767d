/*
 * Backs a view-scoped notice screen whose single table bean reads and writes the FM_NOTICE table
 * through the injected NoticeService. The bean declares its key column, its code-mapped columns
 * and no child beans. For users who are not super admins, it narrows grid queries before handing
 * them to the inherited query.
 */
package com.evlanor.fm.admin.notice;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.security.UserVO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class NoticeView extends DefaultView implements Serializable {
	private static final long serialVersionUID = 1L;
	@Autowired
	transient NoticeService service;

	public NoticeService getService() {
		return service;
	}

	public void setService(NoticeService service) {
		this.service = service;
	}

	@PostConstruct
	@Override
	protected void init() {
		super.init();
	}

	/**
	 * Built during construction, before the service is injected; that works because getService
	 * reads the outer field on every call rather than once at creation.
	 */
	private FM_NOTICE_Bean FM_NOTICE = new FM_NOTICE_Bean();

	public FM_NOTICE_Bean getFM_NOTICE() {
		return FM_NOTICE;
	}

	public class FM_NOTICE_Bean extends CommonMainTableBean {
		private static final long serialVersionUID = 1L;

		@Override
		protected Map getInitCodeConfig() {
			Map config = new HashMap();
			// Both flag columns use the same code group key.
			config.put("TOP_YN", "sys.yn");
			config.put("DEL_YN", "sys.yn");
			return config;
		}

		@Override
		protected String[] getInitPkKeys() {
			return new String[] { "ID" };
		}

		@Override
		protected DefaultService getService() {
			return NoticeView.this.service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_NOTICE";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[] {};
		}

		@Override
		protected boolean isGridGetData() {
			return true;
		}

		@Override
		protected List getGridListFromDB(Map searchParam) throws Exception {
			// 최고관리자가 아니면 무조건 사용자에게 허용한 건만 불러오게
			if (!UserVO.isSuperAdmin()) {
				// The flag goes into the caller's map itself, so it remains there after the query
				// returns.
				searchParam.put("IS_USER", "Y");
			}

			return super.getGridListFromDB(searchParam);
		}
		
		@Override
		protected boolean isClearOnInsertRow() {
			return true;
		}
	}
}

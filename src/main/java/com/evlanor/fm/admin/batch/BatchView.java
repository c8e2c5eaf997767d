/*
 * JSF view-scoped screen with a main grid of batch programs and a child grid of their run results.
 * Both grids use the single BatchAdminService field: the inner beans are non-static and return the
 * enclosing view's service. The program bean lists the result bean as its only child. Each program
 * row's CRON is parsed before saving.
 */
package com.evlanor.fm.admin.batch;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;

import java.io.Serializable;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.support.CronTrigger;

/**
 * 배치 프로그램(FM_BATCH_PRGM) 화면<br>
 * 저장/삭제는 BatchAdminService를 거쳐 ScheduleService에 알려지고, 선택한 프로그램의 실행 결과(FM_BATCH_EXE_RESULT)를 보여준다.
 */
@ManagedBean
@ViewScoped
public class BatchView extends DefaultView implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Transient, so it is not written when the view is serialized; it is filled by the autowiring
	 * that init() triggers.
	 */
	@Autowired
	transient BatchAdminService service;
	
	@Override
	public BatchAdminService getService() {
		return service;
	}
	
	public void setService(BatchAdminService service) {
		this.service = service;
	}

	@Override
	@PostConstruct
	protected void init() {
		// DefaultView.init() autowires this view's @Autowired fields from the Spring root context,
		// which is how service gets set even though JSF creates the view.
		super.init();
	}
	
	private FM_BATCH_PRGM_Bean FM_BATCH_PRGM = new FM_BATCH_PRGM_Bean();
	
	public FM_BATCH_PRGM_Bean getFM_BATCH_PRGM() {
		return this.FM_BATCH_PRGM;
	}
	
	private FM_BATCH_EXE_RESULT_Bean FM_BATCH_EXE_RESULT = new FM_BATCH_EXE_RESULT_Bean();
	
	public FM_BATCH_EXE_RESULT_Bean getFM_BATCH_EXE_RESULT() {
		return this.FM_BATCH_EXE_RESULT;
	}
	
	public class FM_BATCH_PRGM_Bean extends CommonMainTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean isGridGetData() {
			return true;
		}

		@Override
		protected String[] getInitPkKeys() {
			// A program row is identified by BATCH_PRGM_ID alone.
			return new String[] { "BATCH_PRGM_ID" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_BATCH_PRGM";
		}

		@Override
		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[] { FM_BATCH_EXE_RESULT };
		}

		/**
		 * 저장 전에 CRON을 검사한다.<br>
		 * 저장은 트랜잭션 없이 행을 먼저 쓰고 스케쥴하므로, 잘못된 식(빈 값 포함)은 여기서 IllegalArgumentException의 메시지로 거절한다.
		 */
		@Override
		protected void onBeforeSave(Map selRow) throws Exception {
			// A null CRON is turned into an empty string before parsing. It is then rejected the
			// same way as any other bad expression. The trigger object itself is discarded.
			new CronTrigger(StringUtils.defaultString((String) selRow.get("CRON")));
		}
	}
	
	/**
	 * 선택한 프로그램의 실행 결과 (읽기 전용, 최신순)
	 */
	public class FM_BATCH_EXE_RESULT_Bean extends CommonSubTableBean {

		private static final long serialVersionUID = 1L;

		@Override
		protected String[] getInitPkKeys() {
			// BATCH_PRGM_ID ties each result row to its program, and EXE_ID tells apart the runs
			// of one program.
			return new String[] { "BATCH_PRGM_ID", "EXE_ID" };
		}

		@Override
		protected DefaultService getService() {
			return service;
		}

		@Override
		protected String getInitTableNm() {
			return "FM_BATCH_EXE_RESULT";
		}
	}
	
}

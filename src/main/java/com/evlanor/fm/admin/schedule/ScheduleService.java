package com.evlanor.fm.admin.schedule;

import com.evlanor.fm.common.CommonDAO;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Service;

/**
 * 배치 프로그램(FM_BATCH_PRGM) 스케쥴<br>
 * BatchAdminService가 행을 insert / update / delete 한 뒤 알린다.<br>
 * 저장된 CRON(초 분 시 일 월 요일)마다 BEAN_NM 빈의 METHOD_NM(인자 없음)을 실행하고 FM_BATCH_EXE_RESULT에 결과를 남긴다.
 */
@Service
public class ScheduleService {

	static final String NS = "com.evlanor.fm.admin.batch.Batch.";

	@Autowired
	CommonDAO dao;

	ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();

	/** BATCH_PRGM_ID (as text: a Long on insert, a BigDecimal from the grid) -> its scheduled runs */
	Map<String, ScheduledFuture> programs = new ConcurrentHashMap<String, ScheduledFuture>();

	/** 프로그램 시작 시 저장된 배치 프로그램을 모두 스케쥴한다. */
	@PostConstruct
	public void init() throws Exception {
		scheduler.initialize();
		List<Map> rows = dao.selectList(NS + "list_FM_BATCH_PRGM", new HashMap());
		for (Map row : rows) {
			schedule(row);
		}
	}

	@PreDestroy
	public void destroy() {
		scheduler.shutdown();
	}

	public void onAfterInsert(Map param) throws Exception {
		schedule(dao.selectOne(NS + "selectByPrimaryKey_FM_BATCH_PRGM", param));
	}

	/**
	 * Drops the old schedule and schedules the stored row again, with its new settings.
	 */
	public void onAfterUpdate(Map param) throws Exception {
		onAfterDelete(param);
		onAfterInsert(param);
	}

	public void onAfterDelete(Map param) {
		ScheduledFuture f = programs.remove(String.valueOf(param.get("BATCH_PRGM_ID")));
		if (f != null) {
			f.cancel(false);
		}
	}

	protected void schedule(final Map prgm) {
		programs.put(String.valueOf(prgm.get("BATCH_PRGM_ID")), scheduler.schedule(new Runnable() {
			public void run() {
				execute(prgm);
			}
		}, new CronTrigger((String) prgm.get("CRON"))));
	}

	/** 한 번 실행: 성공이면 SUCCESS_YN=Y와 반환값, 실패면 N과 예외를 남긴다. */
	protected void execute(Map prgm) {
		Map result = new HashMap();
		result.put("BATCH_PRGM_ID", prgm.get("BATCH_PRGM_ID"));
		result.put("EXE_ID", System.nanoTime());
		result.put("START_TMS", new Date());
		try {
			Object bean = SpringBeanUtil.getBean((String) prgm.get("BEAN_NM"));
			Object ret = bean.getClass().getMethod((String) prgm.get("METHOD_NM")).invoke(bean);
			result.put("SUCCESS_YN", "Y");
			result.put("RESULT_MSG", ret == null ? null : String.valueOf(ret));
		} catch (Throwable e) {
			result.put("SUCCESS_YN", "N");
			result.put("RESULT_MSG", String.valueOf(e instanceof InvocationTargetException ? e.getCause() : e));
		}
		try {
			dao.insert(NS + "insert_FM_BATCH_EXE_RESULT", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}

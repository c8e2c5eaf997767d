package com.evlanor.fm.admin.schedule;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

/**
 * 배치 프로그램(FM_BATCH_PRGM) 스케쥴<br>
 * BatchAdminService가 행을 insert / update / delete 한 뒤 알린다.<br>
 * 지금은 스케쥴된 프로그램 목록만 유지하고, 실행(FM_BATCH_EXE_RESULT 기록)은 아직 없다.
 */
@Service
public class ScheduleService {

	/** BATCH_PRGM_ID (as text: a Long on insert, a BigDecimal from the grid) -> program row */
	Map<String, Map> programs = new ConcurrentHashMap<String, Map>();

	public void onAfterInsert(Map param) {
		programs.put(String.valueOf(param.get("BATCH_PRGM_ID")), new HashMap(param));
	}

	/**
	 * Replaces the stored row, so the program is rescheduled with its new settings.
	 */
	public void onAfterUpdate(Map param) {
		programs.put(String.valueOf(param.get("BATCH_PRGM_ID")), new HashMap(param));
	}

	public void onAfterDelete(Map param) {
		programs.remove(String.valueOf(param.get("BATCH_PRGM_ID")));
	}

}

/*
 * Wraps DefaultService writes so that changes to FM_BATCH_PRGM are followed by the matching
 * ScheduleService hook, and a program delete first clears its FM_BATCH_EXE_RESULT rows; other
 * tables pass straight through.
 */
package com.evlanor.fm.admin.batch;

import com.evlanor.fm.admin.schedule.ScheduleService;
import com.evlanor.fm.common.DefaultService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class BatchAdminService extends DefaultService {

	@Autowired
	ScheduleService scheduleService;
	
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.batch.Batch";
	}
	
	@Override
	protected int insertDBTable(String table, Map param) throws Exception {
		if(table.equals("FM_BATCH_PRGM")){
			// Set before the insert in the shared param map, so onAfterInsert receives this same
			// id.
			param.put("BATCH_PRGM_ID", System.nanoTime());
		}
		int row = super.insertDBTable(table, param);
		
		if(table.equals("FM_BATCH_PRGM")){
			scheduleService.onAfterInsert(param);
		}
		
		return row;
	}
	
	@Override
	protected int updateDBTable(String table, Map param) throws Exception {
		int row = super.updateDBTable(table, param);
		
		if ("FM_BATCH_PRGM".equals(table)) {
			scheduleService.onAfterUpdate(param);
		}
		return row;
	}
	
	@Override
	protected int deleteDBTable(String table, Map param) throws Exception {
		if ("FM_BATCH_PRGM".equals(table)) {
			// Child rows go first with the same param and their count is dropped; the schedule
			// hook runs only when the program delete count is above zero.
			deleteDBTable("FM_BATCH_EXE_RESULT", param);
		}
		
		int row = super.deleteDBTable(table, param);
		
		if(row > 0 && "FM_BATCH_PRGM".equals(table)) {
			scheduleService.onAfterDelete(param);
		}
		return row;
	}
}

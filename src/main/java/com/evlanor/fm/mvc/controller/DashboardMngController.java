/*
 * Dashboard management endpoints: on top of the inherited generic handlers it maps a user's
 * selected dashboard items and their display order onto named queries of DashboardMngService. The
 * selection update first deletes with the given item list, then inserts only those items whose
 * check query counts zero. The order update parses a JSON path segment and runs one update per
 * row.
 */
package com.evlanor.fm.mvc.controller;

import com.evlanor.fm.mvc.ActionRunner;
import com.evlanor.fm.mvc.DefaultController;
import com.evlanor.fm.mvc.DefaultService;
import com.evlanor.fm.mvc.service.DashboardMngService;
import com.evlanor.fw.runtime.util.MapUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/dashboard_mng")
public class DashboardMngController extends DefaultController {
	@Autowired
	DashboardMngService service;
	
	@Override
	protected DefaultService getService() {
		return service;
	}
	
	@RequestMapping("/update/dashboard/{itemId}")
	public void updateSelectDashboard(HttpServletRequest request, HttpServletResponse response, @PathVariable("itemId") final String ITEM_ID){
		new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				// The path segment is a comma-separated item list, e.g. "3,5,7" gives three keys.
				String[] items = ITEM_ID.split(",");
				
				param.put("list",items);
				service.deleteByQueryKey("deleteDashboardUser",param);
				
				List<String> newItems = new ArrayList<String>(Arrays.asList(items));
				//있는 값들은하나씩빼고
				for(String key:items) {
					param.put("key",key);
					// Items the check query still counts are dropped from the insert list, e.g.
					// for "3,5,7" with 5 still present only 3 and 7 are inserted; key is
					// overwritten on each pass.
					if(service.selectCountByQueryKey("chkDashboardUser", param)>0) {
						newItems.remove(key);
					}
				}
				items = newItems.toArray(new String[0]);
				param.put("list",items);
				
				//insert
				return service.insertByQueryKey("insertDashboardUser",param);
				
			}
		}.run(request);
	}
	
	

	@RequestMapping("/update/dashboardSeq/{param}")
	public void updateDashboardSeq(HttpServletRequest request, HttpServletResponse response, @PathVariable("param") final String paramStr){
		new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				
				// The path segment is JSON whose param member is a list of row maps, and each row
				// is passed as is to one updateDashboardSeq update.
				Map<String, Object> json = MapUtil.jsonToMap(paramStr);
				
				List<Map> list = (List<Map>) json.get("param");
				
				for(Map row:list) {
					service.updateByQueryKey("updateDashboardSeq", row);
				}
				return null;
			}
		}.run(request);
	}
}

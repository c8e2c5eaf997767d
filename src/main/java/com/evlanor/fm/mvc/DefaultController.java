/*
 * Base Spring MVC controller giving each subclass one shared set of endpoints for listing, paging,
 * detail lookup, saving, deleting, reordering, spreadsheet/CSV export and file attachments, all
 * routed to the DefaultService that the subclass returns from getService(). Most handlers wrap
 * their work in an anonymous ActionRunner: the handler calls run(request), and the overridden
 * run(Map) receives a parameter Map and returns the handler's result. Attachment endpoints also
 * use the injected FileAttachService, keyed by the service's table name plus a record id and
 * sequence. Exceptions handled by Spring become a JSON error map with status 500.
 */
package com.evlanor.fm.mvc;

import com.evlanor.fm.mvc.service.FileAttachService;
import com.evlanor.fm.mvc.util.ControllerUtil;
import com.evlanor.fm.mvc.util.ExcelExportUtil;
import com.evlanor.fw.runtime.util.ListUtil;
import com.evlanor.fw.runtime.util.NumberUtil;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

public abstract class DefaultController {
	/**
	 * Each subclass supplies the service that every generic handler calls; it is looked up on each
	 * use, not stored here.
	 */
	protected abstract DefaultService getService();
	
	/**
	 * Request parameter name holding a JSON array string of rows, read by the multi-row delete and
	 * save endpoints.
	 */
	public static final String SELECTED_JSON_FILED = "selected_json";
	
	@RequestMapping("/list_excel")
	public void excelExport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fileName = request.getParameter("fileName");
		// colDef must be a JSON array string; a malformed value makes the JSONArray constructor
		// throw before any export begins.
		JSONArray colDef = new JSONArray(request.getParameter("colDef"));
		ExcelExportUtil util = new ExcelExportUtil(fileName, colDef);
		// The whole unpaged result of list(param) is exported, so only the filter parameters limit
		// how many rows go out.
		Map param = ControllerUtil.getParam(request);
		
		util.export(getService().list(param), request, response);
	}
	
	@RequestMapping("/list_csv")
	public void csvExport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		String fileName = request.getParameter("fileName");
		JSONArray colDef = new JSONArray(request.getParameter("colDef"));
		ExcelExportUtil util = new ExcelExportUtil(fileName, colDef);
		Map param = ControllerUtil.getParam(request);
		
		util.exportCSV(getService().list(param), request, response);
	}
	
	@RequestMapping("/list/{queryKey}/")
	public List list(HttpServletRequest request, HttpServletResponse response,@PathVariable("queryKey") final String queryKey){
		return (List) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				// queryKey from the URL picks which named query the service runs, with the same
				// parameter Map as filter.
				return getService().list(queryKey,param);
			}
		}.run(request);
	}
	
	@RequestMapping("/info/{queryKey}/")
	public Map info(HttpServletRequest request, HttpServletResponse response,@PathVariable("queryKey") final String queryKey){
	
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				return getService().getInfo(queryKey, param);
			}
		}.run(request);
	}
	
	@RequestMapping("/list")
	public Map list(HttpServletRequest request, HttpServletResponse response){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				Map result = new HashMap();
				// A pageSize of 0 or none (default 0) turns paging off; otherwise first is the
				// zero-based row offset, e.g. pageSize 10 and pageNo 3 give first 20, and a
				// missing pageNo counts as 1, giving 0.
				int pageSize = NumberUtil.getInt(param.get("pageSize"), 0);
				if(pageSize != 0){
					param.put("pageSize", pageSize);
					param.put("first", pageSize * ( NumberUtil.getInt(param.get("pageNo"), 1)  - 1));
				}
				final List list = getService().list(param);
				
				result.put("list", list);
				
				// With paging, total comes from a separate count query so the client sees the full
				// match count; without paging the list holds every row, so its size is the total.
				if(pageSize != 0)
					result.put("total", getService().list_count(param));
				else
					result.put("total", list.size());
				return result;
			}
		}.run(request);
	}

	@RequestMapping("/info")
	public Map info(HttpServletRequest request, HttpServletResponse response){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				return getService().getInfo(param);
			}
		}.run(request);
	}

	@RequestMapping("/delete")
	public Map delete(HttpServletRequest request, HttpServletResponse response){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				getService().delete(param);
				// The success map is built from param and the service's primary-key field names.
				return ControllerUtil.getSuccessMap(param, getService().getPks());
			}
		}.run(request);
	}

	@RequestMapping("/delete_multi")
	public Map deleteMulti(HttpServletRequest request, HttpServletResponse response){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				String jsonArrStr = (String) param.get(SELECTED_JSON_FILED);
				// An absent or empty selected_json fails the request with the message NO DATA
				// before the service is called.
				if(jsonArrStr == null || "".equals(jsonArrStr)){
					throw new Exception("NO DATA");
				}
				getService().deleteMulti(ListUtil.makeJson2List(jsonArrStr));
				return ControllerUtil.getSuccessMap(param, getService().getPks());
			}
		}.run(request);
	}

	@RequestMapping("/save_multi")
	public Map saveMulti(HttpServletRequest request, HttpServletResponse response){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				String jsonArrStr = (String) param.get(SELECTED_JSON_FILED);
				if(jsonArrStr == null || "".equals(jsonArrStr)){
					throw new Exception("NO DATA");
				}
				getService().insertOrUpdateMulti(ListUtil.makeJson2List(jsonArrStr));
				return ControllerUtil.getSuccessMap(param, getService().getPks());
			}
		}.run(request);
	}

	@RequestMapping("/save")
	public Map save(HttpServletRequest request, HttpServletResponse response){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				getService().insertOrUpdate(param);
				return ControllerUtil.getSuccessMap(param, getService().getPks());
			}
		}.run(request);
	}
	
	@Autowired
	FileAttachService fileAttachService;
	
	// 화일 등록.
	@RequestMapping("/save_fileAttach/{file_id}")
	public Map saveFiles(@PathVariable("file_id") String file_id, MultipartHttpServletRequest request, HttpServletResponse response) {
		// Files are read outside the ActionRunner because the anonymous class can only capture a
		// final local; the path variable names the multipart field, not a record.
		final List<MultipartFile> files = request.getFiles(file_id);
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				// The record is saved first, then the attachments are stored under the table name
				// and whatever param holds for the first primary-key field after that save.
				getService().insertOrUpdate(param);
				if(files != null && files.size() > 0) {
					fileAttachService.insert(getService().getTableName(), param.get(getService().getPks()[0]), files);
				}
				return ControllerUtil.getSuccessMap(param, getService().getPks());
			}
		}.run(request);
	}
	
	@RequestMapping("/delete_fileAttach/{id}/{seq}")
	public Map deleteFileAttach(HttpServletRequest request, HttpServletResponse response, @PathVariable("id") final String id, @PathVariable("seq") final String seq){
		return (Map) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				// Attachments are addressed by table name, record ID and sequence, so the same id
				// under another controller's table is a different attachment.
				param.put("TABLE_NM", getService().getTableName());
				param.put("ID", id);
				param.put("SEQ", seq);
				fileAttachService.delete(param);
				
				return ControllerUtil.getSuccessMap(param);
			}
		}.run(request);
	}
	
	@RequestMapping("/list_fileAttach/{id}")
	public List listFileAttach(HttpServletRequest request, HttpServletResponse response, @PathVariable("id") final String id){
		return (List) new ActionRunner() {
			@Override
			protected Object run(Map param) throws Exception {
				param.put("TABLE_NM", getService().getTableName());
				param.put("ID", id);
				
				return fileAttachService.list(param);
			}
		}.run(request);
	}
	
	@RequestMapping("/get_fileAttach/{id}/{seq}")
	public void downloadFileAttach(HttpServletRequest request, HttpServletResponse response, @PathVariable("id") final String id, @PathVariable("seq") final String seq){
		// Built by hand instead of through ActionRunner, since this handler writes raw bytes to
		// the response rather than returning a value.
		Map param = new HashMap();
		param.put("TABLE_NM", getService().getTableName());
		param.put("ID", id);
		param.put("SEQ", seq);
		try {
			Map info = fileAttachService.getInfo(param);
			// When no attachment matches, the client gets 404 and nothing else is written.
			if (info.isEmpty()) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			
			response.setContentType("application/octet-stream");
			response.setContentLength(NumberUtil.getInt((info.get("FILE_SIZE"))) );
			
			String userAgent = request.getHeader("User-Agent");
			// Internet Explorer, detected by MSIE in User-Agent, gets a URL-encoded name; other
			// clients get the UTF-8 bytes reread as ISO-8859-1, so each byte passes through the
			// header unchanged.
			boolean ie = userAgent != null && userAgent.indexOf("MSIE") > -1;
			String fileName= null;
			String realName = (String) info.get("FILE_NM");
			
			if (ie)
				fileName = URLEncoder.encode( realName, "utf-8");
			else
				fileName = new String( realName.getBytes("utf-8"), "iso-8859-1");
		
			response.setHeader("Content-Disposition", new StringBuilder("attachment;filename=\"").append(fileName).append("\";").toString() );

			
			response.getOutputStream().write((byte[]) info.get("FILE_CONTENT"));
			response.getOutputStream().flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	
	// 처리 중 오류는 JSON으로: {"result":"error","msg":...}
	@ExceptionHandler(Exception.class)
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public Map error(Exception e) {
		// msg carries the exception's message as is, e.g. NO DATA from the multi-row endpoints.
		Map result = new HashMap();
		result.put("result", "error");
		result.put("msg", e.getMessage());
		return result;
	}
	
	@RequestMapping("/save_move")
		public Map move(HttpServletRequest request, HttpServletResponse response){
			return (Map) new ActionRunner() {
				@Override
				protected Object run(Map param) throws Exception {
					// The order change runs before the parent change, both with the same param;
					// the success map is keyed on the field id, not on the service's primary keys.
					getService().updateByQueryKey("chg_order",param);
					getService().updateByQueryKey("chg_parent",param);
					return ControllerUtil.getSuccessMap(param,"id");
				}	
			}.run(request);
	}
	
}

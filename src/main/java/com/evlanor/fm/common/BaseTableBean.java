/*
 * Abstract PrimeFaces backing bean that keeps a grid of row maps, a selected row (selRow) and
 * search parameters, loading rows lazily through the subclass's DefaultService and recording
 * inserts, updates and deletes in a TableIDUInfo helper. Construction runs init(), whose hooks
 * supply table name, primary keys, code config and file fields, then merges request parameters
 * into searchParam and resets state through initValue. Cell edits, inserted rows and Excel imports
 * mark rows in iduHelper, and deleteRow and doSaveMulti pass the bean itself to the service's
 * updateMulti. A code config maps a field to a code group, so rows gain a "<field>_NM" value.
 * Excel import and export take their column-to-field mapping from the rendered DataTable, and a
 * parent bean chains its keys and selection down to child beans.
 */
package com.evlanor.fm.common;

import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fm.security.util.DBResultMap;
import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.MapUtil;
import com.evlanor.fw.runtime.util.NullSkipMap;
import com.evlanor.fw.runtime.util.TableIDUInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UIOutput;
import javax.faces.component.html.HtmlCommandLink;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.FacesEvent;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.NumberToTextConverter;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.celleditor.CellEditor;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.context.RequestContext;
import org.primefaces.event.CellEditEvent;
import org.primefaces.event.FileUploadEvent;
import org.primefaces.model.DefaultStreamedContent;
import org.primefaces.model.StreamedContent;
import org.primefaces.model.UploadedFile;

public abstract class BaseTableBean implements IExcelExporterHelper, Serializable {

	private static final long serialVersionUID = 1L;

	public Map selRow; // 선택내용값
	public Map searchParam; // 검색조건
	public List gridList = null; // grid containing list data;
	/**
	 * Key under which each row stores its grid index: loaded rows get 1, 2, ..., inserted rows get
	 * negative keys and imported rows 0, 1, ....
	 */
	public static String ROW_KEY = "ROW_KEY";// grid의 index key
	/**
	 * Transient, so it is not written when the bean is serialized.
	 */
	protected transient TableIDUInfo iduHelper;
	/**
	 * When set, copyParentPK and copyParentSelRow walk up this chain, handling the farthest
	 * ancestor first.
	 */
	BaseTableBean parent; 
	/**
	 * Field name to upload settings; null means the bean has no file fields.
	 */
	protected Map<String, FileFieldInfo> fileFieldInfo =  null;
	protected BaseTableBean getParent() {
		return parent;
	};
	protected void setParent(BaseTableBean parent) {
		this.parent = parent;
	};
	
	protected String getDelCheckId() {
		return "DEL_CHK_ID";
	}

	protected String getCheckId() {
		return "CHK_ID";
	}

	/**
	 * Request parameter name is tableNm + "_CHK_ID", e.g. "T1_CHK_ID" for table "T1"; the grid is
	 * handed to the helper first so the checked indices resolve against the current rows.
	 */
	protected Set<Map> getChecked() {
		iduHelper.setGridList(gridList);
		return iduHelper.setUpdateRows(JSFReq.getCheckedInGrid(getTableNm() + "_" + getCheckId()));
	}
	
	protected Set<Map> getDelChecked() {
		iduHelper.setGridList(gridList);
		return iduHelper.setUpdateRows(JSFReq.getCheckedInGrid(getTableNm() + "_" + getDelCheckId()));
	}

	/**
	 * isCreate or isAllClear builds a fresh selRow and helper; otherwise selRow keeps its values
	 * minus the IDU mark and the helper is cleared. Unless isCreate, gridList is nulled and
	 * isGridLoad set so the next getGridList reloads from the DB. reload() uses (false, true);
	 * doSaveMulti uses (false, false).
	 */
	protected void initValue(boolean isCreate, boolean isAllClear) {
		if(isCreate || isAllClear) {
			selRow = initSelRow();// 선택한 row의 값.
			iduHelper = new TableIDUInfo();
		} else {
			selRow.remove("IDU");
			iduHelper.clear();
		}
		if(!isCreate) {
			gridList = null;
			isGridLoad = true;
		}
	}
	
	/**
	 * Gate for getGridList: while false, the grid stays null instead of querying.
	 */
	boolean isGridLoad = false;
	String  tableNm;
	String[]  pkKeys;
	Map codeConfig;

	/**
	 * init() must run first because it creates searchParam; failures reading request parameters
	 * (e.g. no FacesContext) are ignored. The hooks called here run during superclass
	 * construction, before subclass field initializers. Initial loading is enabled only when
	 * searchParam is non-empty after the hook.
	 */
	public BaseTableBean() {
		init();
		try {
			searchParam.putAll(JSFReq.getCustomParam());
		} catch(Exception e) {};
		
		initSearchParam(searchParam);
		
		initValue(true, true);
		isGridLoad = isGridGetData();
	};

	protected void initSearchParam(Map searchParam) {
	}
	
	/**
	 * A new selection is marked "I" so it is treated as an insert.
	 */
	protected Map initSelRow() {
		Map selRow = new HashMap();
		selRow.put("IDU", "I");
		return selRow;
	}

	/**
	 * Edits on a row index past the list end are ignored; otherwise the row is marked updated, its
	 * code names refreshed, and its IDU mark and row index are returned to the client as callback
	 * parameters.
	 */
	public void onCellEdit(CellEditEvent event) {
		try {
			if(event.getRowIndex() >= gridList.size() ) return;
			Map map = (Map) gridList.get(event.getRowIndex());
			updateRow(map);
			RequestContext context = RequestContext.getCurrentInstance();
			// return updated status
			if(map.get("IDU") != null) {
				context.addCallbackParam("IDU", map.get("IDU"));
			}
			context.addCallbackParam("rowIndex", event.getRowIndex());
		} catch (Exception e) {
			CommonException.error(e);
		}
	}

	/**
	 * The selected row's idField value is appended to url, e.g. "/detail?id=" with 42 gives
	 * "/detail?id=42".
	 */
	public void redirect(String url, String idField) throws Exception {
		url += this.selRow.get(idField);
		JSFReq.redirect(url);
	}
	
	public void  popup(String url, String idField, int width, int height) throws Exception {
		url += this.selRow.get(idField);
		JSFReq.openDialog(url, height, width);
	}

	
	/**
	 * For each configured field present in m, the value (trimmed if a String) is passed with the
	 * group's code map to MapUtil.getKeyByVal and the result stored under field+"_NM". E.g. config
	 * {"STATUS":"G1"} and row STATUS " A " looks up "A" and writes STATUS_NM. The code map is
	 * fetched with selRow as parameters, not m.
	 */
	protected void addCodeName(Map config, Map m) throws Exception {
		if(config == null ) return;
		if(m == null ) return;
		Set<String> keys = config.keySet();
		for (String k : keys) {
			Object o = m.get(k);
			if(o == null) continue;
			String t = null;
			if( o instanceof String) 
				t = ((String)o).trim();
			else
				t = o.toString();
			
			m.put(k+"_NM", MapUtil.getKeyByVal(getCodeByGrp((String)config.get(k), selRow), t));
		}
	}
	
	public Map getCodeList(String fieldId) throws Exception {
		return getCodeList(fieldId, new HashMap());
	}
	
	/**
	 * Returns null when fieldId has no code group in the config.
	 */
	public Map getCodeList(String fieldId, Map map) throws Exception {
		Map info = getCodeConfig();
		if(info.get(fieldId) == null) return null;
		return getCodeByGrp((String)info.get(fieldId), map);
	}
	
	protected Map getCodeByGrp(String grp, Map param) throws Exception {
		return getService().getCode(grp, param);
	}
	
	/**
	 * Errors are reported through CommonException.error instead of being thrown to the caller.
	 */
	public void updateRow(Map selRow) throws Exception {
		try {
			
			iduHelper.addUpdate(selRow);
			
			Map config = getCodeConfig();
			addCodeName(config, selRow);
			
		} catch (Exception e) {
			CommonException.error(e);
		}

	}
	
	/**
	 * Negative keys keep new rows apart from the positive keys of loaded rows: an empty or null
	 * grid gives -1, a grid of 3 rows gives -4.
	 */
	protected int getNewRowKey() {
		int idx = 0;
		if(gridList != null && gridList.size() > 0) {
			idx = gridList.size();
		}
		return (idx + 1) * -1;
	}
	
	/**
	 * DEL_CHK_ID is dropped so a copied row does not inherit the delete checkbox, and the last key
	 * is cleared so the copy does not share the source row's identity.
	 */
	protected void setNewRowKey(Map newSelRow) {
		newSelRow.put(ROW_KEY, getNewRowKey());
		newSelRow.remove("DEL_CHK_ID");
		clearPKVal(newSelRow);
		iduHelper.addInsert(newSelRow);
	}
	
	
	/**
	 * Only the last key is removed, e.g. with keys {"ORD_NO","LINE_NO"} the row keeps ORD_NO and
	 * loses LINE_NO.
	 */
	protected void clearPKVal(Map newSelRow) {
		if(pkKeys != null && pkKeys.length > 0 )
			newSelRow.remove(pkKeys[pkKeys.length -1]);
	}
	
	
	protected boolean isClearOnInsertRow() {
		return true;
	}

	/**
	 * The rowIndex parameter, if present, selects a grid row and is removed so it is not copied;
	 * the remaining parameters are merged into the selection.
	 */
	public void setSelInfo() {
		Map<String, String> param = JSFReq.getCustomParam();
		String rowIndex = param.remove("rowIndex");
		if(rowIndex != null) {
			try {
				selRow = (Map) gridList.get(Integer.parseInt(rowIndex)); 
			} catch(Exception e) {
				CommonException.error(e);
				return;
			}
		}
		
		if(selRow != null)  selRow.putAll(param);
	}
	

	/**
	 * When isClearOnInsertRow() is false the current selection is duplicated; otherwise a fresh
	 * "I" row with code names is used. The new row then gets its key, is put in the grid and
	 * passed to the hook.
	 */
	public void insertRow() throws Exception {
		try {
			Map newSelRow = new HashMap();
			if(!isClearOnInsertRow()) {
				newSelRow.putAll(selRow);
			} else {
				newSelRow = initSelRow();
				addCodeName(codeConfig, newSelRow);
			}
			
			setNewRowKey(newSelRow);

			insertRowInGridList(newSelRow);
			
			onInsertRow(newSelRow);
		} catch (Exception e) {
			CommonException.error(e);
		}
	}
	
	protected void onInsertRow(Map newSelRow) throws Exception {};

	/**
	 * New rows go to index 0 so they show first, and become the selection.
	 */
	protected void insertRowInGridList(Map newSelRow) throws Exception {
		if(gridList == null) gridList = new ArrayList();
		gridList.add(0, newSelRow);
		selRow = newSelRow;
	}
	

	public void deleteRow() throws Exception {
		try {
			Set<String> idxs = JSFReq.getCheckedInGrid(getTableNm() + "_" + getDelCheckId());
			deleteRow(idxs);
		} catch (Exception e) {
			CommonException.error(e);
		}
	}
	
	public void deleteRowChecked() throws Exception {
		try {
			Set<String> idxs = JSFReq.getCheckedInGrid(getTableNm() + "_" + getCheckId());
			deleteRow(idxs);
		} catch (Exception e) {
			CommonException.error(e);
		}
	}

	/**
	 * The service is called only when the helper marked at least one row for deletion; the
	 * selection is reset either way and errors are reported instead of thrown.
	 */
	protected void deleteRow(Set<String> idxs) throws Exception {
		try {
			iduHelper.setGridList(gridList);
			Set<Map> delRows = iduHelper.setDeleteRows(idxs, true);
			
			if(delRows != null && delRows.size() > 0) {
				getService().updateMulti(this);
			}
			
			selRow = initSelRow();// 선택한 row의 값.
		} catch (Exception e) {
			CommonException.error(e);
		}
	}
	
	protected void onBeforeDelete(Map selRow) throws Exception {};

	/**
	 * The recursive call runs before this level's copy, so the grandparent's keys are copied
	 * before the parent's.
	 */
	protected void copyParentPK(Map selRow) {
		if(parent != null) {
			parent.copyParentPK(selRow);
			MapUtil.copy(parent.getSelRow(), selRow, parent.getPkKeys());
		}
	};
	
	protected void copyParentSelRow(Map searchParam) {
		if(parent != null) {
			parent.copyParentSelRow(searchParam);
			searchParam.putAll(parent.selRow);
		}
	};

	/**
	 * Rows only marked as inserts were never stored, so nothing is deleted for them; otherwise
	 * parent keys are copied in and the hooks wrap the DB delete.
	 */
	protected void delete(Map selRow) throws Exception {
		if(iduHelper.isInsert(selRow)) return;
		if(getParent() != null) 	copyParentPK(selRow);
		onBeforeDelete(selRow);
		getService().deleteDBTable(getTableNm(), selRow);
		onAfterDelete(selRow);
	}
	
	protected void onAfterDelete(Map selRow) {	};

	/**
	 * After deleting, initValue(false, true) resets the selection and forces the grid to reload.
	 */
	public void delete() throws Exception {
		try {
			delete(selRow);
			initValue(false, true);
		} catch (Exception e) {
			CommonException.error(e);
		}
	}
	
	protected abstract DefaultService getService();

	public Map getSelRow() {
		return selRow;
	}

	public Map getSearchParam() {
		return searchParam;
	}

	/**
	 * A null argument is ignored; code-name errors are printed, not thrown.
	 */
	public void setSelRow(Map t) {
		if (t != null) {
			selRow = t;
			try {
				addCodeName(codeConfig, selRow);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setSearchParam(Map t) {
		searchParam = t;
	}
	
	/**
	 * searchParam becomes a NullSkipMap; table name, keys, code config and file fields are read
	 * once from the hooks and cached in fields.
	 */
	protected void init() {
		searchParam = new NullSkipMap();
		tableNm = getInitTableNm();
		pkKeys = getInitPkKeys();
		codeConfig = getInitCodeConfig();
		fileFieldInfo =  getFileFieldInfo();
	}
	
	protected Map getInitCodeConfig() {return null;};

	protected String[] getPkKeys() {return pkKeys;};

	public String getTableNm() {
		return tableNm;
	}

	protected abstract String getInitTableNm();
	
	protected abstract String[] getInitPkKeys() ;

	public void clearCodeCache() {
		getService().clearCodeCache(getCodeConfig());
	}
	
	public void clearCodeCache(String field) {
		getService().clearCodeCache((String)getCodeConfig().get(field));
	}
	
	/**
	 * Each configured file field is saved through JSFReq.saveFiles with its directory, web-dir and
	 * override settings and selRow.
	 */
	protected void doFileSave() throws Exception {
		if(fileFieldInfo == null) return;
		for (Iterator iterator = fileFieldInfo.keySet().iterator(); iterator.hasNext();) {
			String name = (String) iterator.next();
			FileFieldInfo  info = fileFieldInfo.get(name);
			JSFReq.saveFiles(info.isWebDir(), info.getUploadDir(), selRow, info.isOverride(), name);
		}
	}
	
	/**
	 * "name" returns the part after the last "/", any other kind returns the extension after the
	 * last "." unless the dot is first. E.g. "/up/a/report.pdf" gives "report.pdf" or "pdf";
	 * ".bashrc" gives ""; null gives "".
	 */
	private String getFileInfo(String fileName, String kubun) {
		if(fileName == null) return "";
		if("name".equals(kubun)) {
			int pos1 = fileName.lastIndexOf("/");
			if(pos1 >= 0) return fileName.substring(pos1 + 1);
			return fileName;
		}
		
		int pos = fileName.lastIndexOf(".");
		if(pos > 0) 
			return fileName.substring(pos + 1);
		
		return "";
	}
	
	/**
	 * Returns null when the field is not configured, the selected row has no stored file name, or
	 * the path falls outside the upload directory. For web-dir fields both path and base are
	 * prefixed with the web root.
	 */
	public StreamedContent getDownloadFile(String fieldName) throws IOException { 
		FileFieldInfo  info = fileFieldInfo.get(fieldName);
		if(info == null) {
			return null;
		}
		
		String fileName = (String)selRow.get(fieldName);
		if(fileName == null || "".equals(fileName)) {
			return null;
		}
		
		String baseDir = info.getUploadDir() == null ? "" : info.getUploadDir();
	    if(info.isWebDir()) {
	    	fileName = JSFReq.getWebRootDir() + fileName;
	    	baseDir = JSFReq.getWebRootDir() + baseDir;
	    }
	    
	    // A stored name that climbs out of the upload directory, such as "../x", makes the
	    // download return null.
	    if(!isInsideDir(baseDir, fileName)) {
	    	return null;
	    }
	    
	    FileInputStream stream = new FileInputStream(fileName);
	    
		return new DefaultStreamedContent(stream, "application/octet-stream", getFileInfo(fileName, "name"));
	}

	/**
	 * Both paths are made canonical, resolving ".." and links, then parents of path are walked up
	 * to the root. E.g. base /data/up and path /data/up/a/../b.txt become /data/up/b.txt, whose
	 * parent matches; /data/up2/x reaches null and gives false.
	 */
	private boolean isInsideDir(String baseDir, String path) throws IOException {
		File base = new File(baseDir).getCanonicalFile();
		for (File f = new File(path).getCanonicalFile(); f != null; f = f.getParentFile()) {
			if (f.equals(base)) return true;
		}
		return false;
	}

	/**
	 * Rows lacking ROW_KEY are numbered 1, 2, ... in order. The first row matching the previous
	 * selection on the primary keys becomes the new selRow: its helper state is cleared and fields
	 * it lacks are copied from the old selection.
	 */
	protected List getGridListFromDB(Map searchParam) throws Exception {
		Map oldSelRow = selRow;
		List<Map> list = getService().selectList(tableNm, searchParam); 
		int idx = 1;
		for (Map m : list) {
			if( m instanceof  DBResultMap)
				((DBResultMap)m).setCryptYN(false);
			
			if(m.get("ROW_KEY") == null) {
				m.put(ROW_KEY, idx++);
			}
			if(oldSelRow != null && MapUtil.isSame(m, oldSelRow, getPkKeys())) {
				selRow = m;
				iduHelper.clear(oldSelRow);
				MapUtil.copyNotExist(oldSelRow, selRow);
				oldSelRow = null;
			}
		}
		return list;
	}
	
	/**
	 * Loading is wanted only when search parameters exist.
	 */
	protected boolean isGridGetData() {
		return  (searchParam == null || searchParam.size() == 0) ? false : true;
	}

	public void setGridGetData(boolean isok) {
		isGridLoad = isok;
	}

	/**
	 * The grid is loaded once and cached until initValue nulls it; while isGridLoad is false it
	 * returns null without querying.
	 */
	public List getGridList() throws Exception {
		if (gridList == null) {
			if(!isGridLoad) return null;
			try {
				gridList = getGridListFromDB(searchParam); 
				iduHelper.setGridList(gridList);
				Map config = getCodeConfig();
				addCodeNames(config, gridList);
			} catch (Exception e) {
				throw e;
			}
		}
		return gridList;
	}

	protected void addCodeNames(Map config, List<Map> list) throws Exception {
		if(list ==null) return;
		for (Map m : list) {
			addCodeName(config, m);
		}
	}
	
	protected Map getCodeConfig() {return  codeConfig;};

	public void reload(ActionEvent actionEvent) {
		reload((FacesEvent)actionEvent);
	}

	public void reload(FacesEvent actionEvent) {
		reload();
	}

	public void reload() {
		initValue(false,true);
	}
	
	protected Map<String, FileFieldInfo> getFileFieldInfo() {
		return null;
	};
	

	
	protected void onBeforeUpdateRows(Set<Map> u) throws Exception {
		
	}

	/**
	 * Names ending "xlsx" are read as XSSF, others as HSSF; the input stream closes once the
	 * workbook is built and the workbook closes after parsing, even on failure.
	 */
	protected List importExcel( UploadedFile file) throws Exception {
		Workbook wb;
		try (InputStream in = file.getInputstream()) {
			if(file.getFileName().endsWith("xlsx")) {
				wb = new XSSFWorkbook(in);
			} else {
				wb = new HSSFWorkbook(in);
			}
		}
		
		try {
			return importExcel(wb);
		} finally {
			wb.close();
		}
	}
	
	/**
	 * The target DataTable id is taken from the partial-render request parameter, so the upload
	 * must render that table.
	 */
	protected String getImportExcelTargetTableId() {
		return  (String)JSFReq.getParameter("javax.faces.partial.render");
	}
	
	protected boolean isSkipTitle4ImportExcel(){
		return true;
	}
	
	/**
	 * The number of header rows in the table (column-group rows, or 1) is used as the count of
	 * title rows to skip.
	 */
	protected List importExcel(Workbook workbook) throws Exception {
		List<String> fields = new ArrayList();
		String tableNm = getImportExcelTargetTableId();
		List[] rows = getRowsColumns(tableNm, fields);

		return importExcel(workbook, fields, rows.length, -1);
	}
	
	protected List importExcel(InputStream fin) throws Exception {
		HSSFWorkbook workbook = new HSSFWorkbook(fin);
		return importExcel(workbook);
	}

	/**
	 * Only the first sheet is read. Field i maps to cell i, so the sheet's columns must follow the
	 * table's exportable columns; cells whose field name is empty are skipped.
	 */
	protected List importExcel(Workbook workbook, List<String> fields, int titleRows, int startCellIdx) throws Exception {
		FormulaEvaluator evaluator = workbook.getCreationHelper().createFormulaEvaluator();
		getImportExcelTargetTableId();
		Sheet sheet = workbook.getSheetAt(0);
		
		//데이터 
		Iterator<Row> rowIterator = sheet.iterator();
		
		if(isSkipTitle4ImportExcel()) {
			// A sheet with fewer rows than titleRows throws from next().
			for(int i=0; i < titleRows; i++)  rowIterator.next(); 
		}
		
		List list = new ArrayList();
		int rowIdx = 0;
		while (rowIterator.hasNext()) {
			Row row = rowIterator.next();
			
			//값저장. 
			int cellStart = startCellIdx >= 0 ? startCellIdx : row.getFirstCellNum();
			// getLastCellNum is one past the last cell, e.g. 5 fields and cells 0..2 give cellLast
			// 3 and read cells 0..2.
			int cellLast = Math.min(fields.size(), row.getLastCellNum());
			int idx = 0;
			Map newRow = new HashMap();
			
			for (int i=cellStart; i< cellLast; i++)	{
				String f = fields.get(i);
				if(f != null && !"".equals(f)) {
					Cell cell = row.getCell(i);
					try {
						Object val = "";
						if (cell != null) {
							switch (cell.getCellType()) {
							case Cell.CELL_TYPE_STRING:
								val = cell.getStringCellValue();
								break;
							case Cell.CELL_TYPE_NUMERIC:
								if (DateUtil.isCellDateFormatted(cell)) {
									val = cell.getDateCellValue();
								} else {
									val = NumberToTextConverter.toText(cell.getNumericCellValue());
									if(((String)val).endsWith(".0"))  val = String.valueOf((int)cell.getNumericCellValue());
								}
								break;
							case Cell.CELL_TYPE_FORMULA:
								if(cell.toString() =="")
								{
									val = cell.getStringCellValue();
									break;
								}
								else if(evaluator.evaluateFormulaCell(cell) == Cell.CELL_TYPE_NUMERIC) {
									val = NumberToTextConverter.toText(cell.getNumericCellValue());
									if(((String)val).endsWith(".0"))  val = String.valueOf((int)cell.getNumericCellValue());
								} else if(evaluator.evaluateFormulaCell(cell) == Cell.CELL_TYPE_STRING) {
									val = cell.getStringCellValue();
								} else if(evaluator.evaluateFormulaCell(cell) == Cell.CELL_TYPE_BOOLEAN ) {
									val = String.valueOf(cell.getBooleanCellValue());
								}
								break;
							default:
								val = cell.getStringCellValue();
								break;
							}
							newRow.put(f, val);
						} else {
							newRow.put(f, val);
						}
						
						// A "_NM" column fills its base field only if that field is still unset,
						// by using the cell value as key in the base field's code map, e.g.
						// STATUS_NM "Open" sets STATUS to codeMap.get("Open"). A base column
						// earlier in the row already sets it, even to "".
						if(f.endsWith("_NM") && newRow.get(f.substring(0,f.length()-3)) == null) {
							String codeField = f.substring(0,f.length()-3);
							Map m = getCodeList(codeField);
							if(m != null) newRow.put(codeField, m.get(val));
						}
					} catch (Exception e) {
						// rowIdx counts data rows from 0 after the title rows, and i is the cell
						// index.
						throw new Exception("Row:" + rowIdx + ",Cell:" + i + "=" + cell + "==>" + e.getMessage());
					}
				}
			}
			
			// The hook sees the row before it gets its ROW_KEY; every imported row is marked as an
			// insert.
			onExcelImportRow(newRow);
			newRow.put(ROW_KEY, rowIdx++);
			iduHelper.addInsert(newRow);
			list.add(newRow);
		}
		return list;
	}
	
	protected void onExcelImportRow(Map newRow) {
	};

	/**
	 * Replaces the grid with unsaved imported rows without touching the DB.
	 */
	public void importExcelInGrid(FileUploadEvent event) throws Exception {
		try {
			gridList = importExcel(event.getFile());
		} catch(Exception e) {
			CommonException.error(e);
		}
	}
	
	public void importExcelInDB(FileUploadEvent event) throws Exception {
		try {
			List<Map> list = importExcel(event.getFile());
			doSaveFromExcel(list);
		} catch(Exception e) {
			CommonException.error(e);
		}
	}
	
	/**
	 * Saves exactly the imported rows: any earlier pending edits or deletes are discarded before
	 * the inserts are marked.
	 */
	protected void doSaveFromExcel(List<Map> list) throws Exception {
		iduHelper.clear();
		for (Map m : list) {
			// new rows: clear() has dropped the insert marks importExcel gave them
			iduHelper.addInsert(m);
		}
		doSaveMulti();
	}
	
	/**
	 * The hooks receive the helper's update and delete sets before and after the service call;
	 * afterwards pending marks are cleared and the grid reloads.
	 */
	protected void doSaveMulti() throws Exception {
		
		onBeforeSaveMulti(iduHelper.getUpdateRows(), iduHelper.getDeleteRows());
		getService().updateMulti(this);

		onAfterSaveMulti(iduHelper.getUpdateRows(), iduHelper.getDeleteRows());
		
		initValue(false,false);
	}
	
	protected void onBeforeSaveMulti(Set<Map> updateRows, Set<Map> deleteRows) {
	}
	
	protected void onAfterSaveMulti(Set<Map> updateRows, Set<Map> deleteRows) {
	}
	
	
	/**
	 * rows holds the header cells for export: each header column-group row's children, or one row
	 * of rendered columns. fields receives one name per exportable column, taken from the field
	 * attribute or from the first child's value expression.
	 */
	private List[] getRowsColumns(String tableNm, List<String> fields)
	{
		FacesContext context =  FacesContext.getCurrentInstance();
		DataTable table = (DataTable)context.getViewRoot().findComponent(tableNm);
		List<UIColumn> columns = table.getColumns();
		List[] rows = null;

		if(table.getColumnGroup("header")!= null ) {
			List<UIComponent> rowList = table.getColumnGroup("header").getChildren();
			rows = new List[rowList.size()];
			int i = 0;
			for (UIComponent r : rowList) {
				rows[i++] = r.getChildren();
			}
		} else {
			rows = new List[1];
			List<UIColumn> visiblecolumns = new ArrayList();
			for (UIColumn column : columns) {
				if(!column.isRendered()) continue;
				visiblecolumns.add(column);
			}
			rows[0] = visiblecolumns;
		}
		
		if(columns.size() == 0) {
			for (UIComponent child : table.getChildren()) {
				if(child instanceof Column) {
					columns.add((UIColumn)child);
				}
			}
		}
		
		for (UIColumn c : columns) {
			if(!c.isRendered() || c.isExportable() == false)	continue;
			String f = c.getField();
			if(f == null) {
				UIComponent firstChild = c.getChildren().get(0);
				UIOutput o = null;
				if(firstChild instanceof CellEditor) {
					o =  (HtmlOutputText)firstChild.getFacet("output");
				} else if(firstChild instanceof UIOutput) {
					o = (UIOutput)firstChild;
				}else if(firstChild instanceof HtmlCommandLink) {
					HtmlCommandLink coledit= (HtmlCommandLink)firstChild;
					if(coledit.getChildCount() > 0&&coledit.getChildren().get(0) instanceof UIOutput) {
						o = (UIOutput)coledit.getChildren().get(0);
					}else {
						// Empty placeholders keep later fields aligned with their cell positions.
						fields.add("");
						continue;
					}
				}  else {
					fields.add("");//Image Column
					continue;
				}
				
				String valExp = o.getValueExpression("value").getExpressionString();
				if(valExp == null )continue;
				int pos = valExp.lastIndexOf(".");
				if(pos <= 0) {
					fields.add("");
					continue;
				}
				// E.g. "#{row.STATUS}" gives "STATUS": text after the last "." without the closing
				// "}".
				f = valExp.substring(pos + 1, valExp.length() - 1);
			}
			fields.add(f);
		}
		return rows;
	}
	
	
	/**
	 * The exported file is named after the bean's table name.
	 */
	public void exportExcel(String tableNm) throws Exception {
		exportExcel(getTableNm(), tableNm);
	}
	
	
	public void exportExcel(String fileName, String tableNm) throws Exception {
		List<String> fields = new ArrayList();
		List[] rows = getRowsColumns(tableNm, fields);

		// Paging is widened so every matching row is exported; the reload can also replace selRow
		// with the matching fresh row.
		searchParam.put("first", 0);
		searchParam.put("pageSize", Integer.MAX_VALUE);
		List<Map> result = getGridListFromDB(searchParam);
		
		ExcelExporter ex = new ExcelExporter();
		ex.exportExcel(fileName, rows, fields, result, this);
	}
	//file name change
	public void exportExcelChangeFileName(String tableNm,String fileName) throws Exception {
		List<String> fields = new ArrayList();
		List[] rows = getRowsColumns(tableNm, fields);
		
		searchParam.put("first", 0);
		searchParam.put("pageSize", Integer.MAX_VALUE);
		// The name gains a 14-digit yyyyMMddHHmmss suffix, e.g. "orders_" plus the current time;
		// an empty fileName falls back to the table name.
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat ( "yyyyMMddHHmmss");
		Date currentTime = new Date();
		String curDt = mSimpleDateFormat.format(currentTime);
		String changeFileName ="";
		if(TextHelper.isEmpty(fileName)) {
			 changeFileName = getTableNm() +"_"+curDt;
		}else {
			 changeFileName = fileName +"_"+curDt;
		}
		
		List<Map> result = getGridListFromDB(searchParam);

		ExcelExporter ex = new ExcelExporter();
		ex.exportExcel(changeFileName, rows, fields, result, this);
	}
	
	@Override
	public void addExtraRowMap(Map rowMap) throws Exception {
		addCodeName(codeConfig, rowMap);
	}

	/**
	 * Outside a JSF request no parameters are read. rowIdx selects a grid row (bad indices are
	 * ignored) and the remaining parameters join searchParam. selRow is then cleared and refilled
	 * in place, so a selected grid row's map is overwritten with the queried record.
	 */
	public void searchOne() throws Exception {
		
		Map<String, String> param = FacesContext.getCurrentInstance() == null ? null : JSFReq.getCustomParam(); // no request parameters outside JSF (plug-in)
		if(param != null ) {
			String rowIdx = param.remove("rowIdx");
			if(rowIdx != null) {
				try {
					int idx = Integer.parseInt(rowIdx);
					if(gridList != null) {
						Map row = (Map)gridList.get(idx) ;
						if(row != null) {
							selRow = row;
						}
					}
				} catch(Exception e) {}
			}
			
			searchParam.putAll(param);
		}
		selRow.clear();
		selRow.putAll(getService().selectInfo(getTableNm(), searchParam));
		
		Map config = getCodeConfig();
		addCodeName(config, selRow);
	}

	@Override
	public void addExcelExtraRows(Sheet sheet) throws Exception {
	}

	/**
	 * Triggers the lazy load; a null grid yields "[]", otherwise each row is copied key by key
	 * into a JSON object.
	 */
	public String getGridJson() throws Exception {
		List<Map> list = getGridList();
		JSONArray jsonData = new JSONArray();
		if(list == null) {
			return jsonData.toString();
		}
		
		for (Map m : list) {
			Set<String> keyset = m.keySet();
			JSONObject obj = new JSONObject();
			for (String key : keyset) {
				obj.put(key, m.get(key));
			}
			jsonData.put(obj);
		}
		
		return jsonData.toString();
	}

	/**
	 * Replaces the grid with plain maps built from the JSON; the helper is not told about the new
	 * list.
	 */
	public void setGridJson(String jsonStr) {
		gridList = new ArrayList();
		JSONArray jsonlist = new JSONArray(jsonStr);
		for (int i = 0; i < jsonlist.length(); i++) {
			JSONObject jsonmap = jsonlist.getJSONObject(i);
			Map map = toMap(jsonmap);
			gridList.add(map);
		}
	}
	
	/**
	 * keyYn true returns the code map's keys, otherwise its values, as a JSON array.
	 */
	public String getCodeJson(String key, boolean keyYn) throws Exception {
		Map codeMap = getCodeList(key);
		List codeList = new ArrayList();
		
		if(keyYn==true) {
			codeList.addAll(codeMap.keySet());
		}else {
			codeList.addAll(codeMap.values());
		}
		
		JSONArray jsonList = new JSONArray(codeList);
		return jsonList.toString();
	}
	
	/**
	 * Shallow copy: nested JSON objects and arrays stay as JSON values.
	 */
	private Map<String, Object> toMap(JSONObject object){
		 Map<String, Object> map = new HashMap<String, Object>();
		 
	     Iterator<String> keysItr = object.keys();
	     while(keysItr.hasNext()) {
	         String key = keysItr.next();
	         Object value = object.get(key);

	         map.put(key, value);
	     }
	     
	    return map;
	}
	
	/**
	 * A null selection yields "{}".
	 */
	public String getSelRowJson() {
		JSONObject selRowJson = new JSONObject();

		if(selRow ==null) return selRowJson.toString();
		
		Set<String> keyset = selRow.keySet();
		
		for (String key : keyset) {
			selRowJson.put(key, selRow.get(key));
		}
				
		return selRowJson.toString();
	}
	
	/**
	 * The selection becomes a new map, so later edits to it do not reach the grid row it came
	 * from.
	 */
	public void setSelRowJson(String jsonstr) {
		JSONObject jsonmap = new JSONObject(jsonstr);
		selRow = toMap(jsonmap);
	}
}

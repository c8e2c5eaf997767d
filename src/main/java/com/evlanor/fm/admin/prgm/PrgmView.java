/*
 * Backs a view-scoped JSF screen that edits program definitions. The screen has four levels: the
 * program table, its page fragments, and each fragment's form field rows and grid field rows.
 * FM_PRGM is the parent of FM_PAGE_FRAG, and FM_PAGE_FRAG is the parent of the grid and form
 * beans; all of them share the one injected PrgmService. Popup field lists are read once per popup
 * id and kept in popupMap for the life of the view. Form and grid rows use them to show names for
 * their popup in/out field ids. A program can also be streamed to the browser as a zip built by
 * the service's generate call.
 */
package com.evlanor.fm.admin.prgm;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.MapUtil;

import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.event.ReorderEvent;
import org.primefaces.event.SelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class PrgmView extends DefaultView implements Serializable
{
	private static final long	serialVersionUID	= 1L;

	@Autowired
	transient PrgmService service;

	/**
	 * Cache keyed by popup id. getPopupAllFieldFromDB fills it on first use, and nothing here
	 * clears it, so each popup's fields are read from the database once per view instance.
	 */
	Map<Object, PopupFieldInfo>	popupMap	= new HashMap<Object, PopupFieldInfo>();

	@Override
	public PrgmService getService()
	{
		return service;
	}

	@Override
	@PostConstruct
	protected void init()
	{
		super.init();
		// Templates added since the screen was last opened are offered again.
		FM_PRGM.clearCodeCache();
	}

	public void setService(PrgmService service)
	{
		this.service = service;
	}

	private FM_PAGE_FRAG_Bean	FM_PAGE_FRAG	= new FM_PAGE_FRAG_Bean();

	public FM_PAGE_FRAG_Bean getFM_PAGE_FRAG()
	{
		return FM_PAGE_FRAG;
	}

	private FM_PRGM_Bean	FM_PRGM	= new FM_PRGM_Bean();

	public FM_PRGM_Bean getFM_PRGM()
	{
		return FM_PRGM;
	}

	private FM_PAGE_FRAG_FORM_Bean	FM_PAGE_FRAG_FORM	= new FM_PAGE_FRAG_FORM_Bean();

	public FM_PAGE_FRAG_FORM_Bean getFM_PAGE_FRAG_FORM()
	{
		return FM_PAGE_FRAG_FORM;
	}

	private FM_PAGE_FRAG_GRID_Bean	FM_PAGE_FRAG_GRID	= new FM_PAGE_FRAG_GRID_Bean();

	public FM_PAGE_FRAG_GRID_Bean getFM_PAGE_FRAG_GRID()
	{
		return FM_PAGE_FRAG_GRID;
	}

	/**
	 * Holds two maps from field name to field id, both stored as strings: every field of the
	 * popup, and the search-input subset. It also holds the popup's template id, which decides
	 * whether the popup is a selection popup.
	 */
	class PopupFieldInfo
	{
		Map			allFields	= new HashMap();
		Map			inputFields	= new HashMap();
		BigDecimal	tmplId;

		public Map getAllFields()
		{
			return allFields;
		}

		public void setAllFields(Map allFields)
		{
			this.allFields = allFields;
		}

		public Map getInputFields()
		{
			return inputFields;
		}

		public void setInputFields(Map inputFields)
		{
			this.inputFields = inputFields;
		}

		public PopupFieldInfo()
		{
		}

		public void addField(Map info)
		{
			// A search field counts as an input field only when the popup is not a selection
			// popup. A row with SEARCH_YN "Y" under template 1 therefore lands only in allFields.
			// The id is stored through string concatenation, so a BigDecimal 12 becomes "12".
			if (isForPopupSel() == false && "Y".equals(info.get("SEARCH_YN"))) {
				inputFields.put(info.get("FIELD_ID_NM"), "" + info.get("FIELD_ID"));
			}
			allFields.put(info.get("FIELD_ID_NM"), "" + info.get("FIELD_ID"));
		}

		public boolean isForPopupSel()
		{
			// A template id of exactly 1 marks a popup-selection template; a null id (no popup
			// header row) means a plain popup.
			if (tmplId != null && tmplId.intValue() == 1) return true;
			return false;
		}

		public void setPopupTmplId(BigDecimal tmplId)
		{
			this.tmplId = tmplId;
		}
	}

	/**
	 * Reads the popup header for its template id and then the popup's grid rows as fields. The
	 * result is cached under popupId even when no header row was found.
	 */
	private PopupFieldInfo getPopupAllFieldFromDB(Object popupId)	throws Exception
	{
		Map params = new HashMap();
		params.put("POPUP_ID", popupId);
		PopupFieldInfo popupInfo = new PopupFieldInfo();
		Map pInfo = service.getDAO().selectOne("com.evlanor.fm.admin.popup.Popup.selectByPrimaryKey_FM_POPUP", params);
		if (pInfo != null) {
			popupInfo.setPopupTmplId((BigDecimal) pInfo.get("POPUP_TMPL_ID"));
		}

		List<Map> result = service.getDAO().selectList("com.evlanor.fm.admin.popup.Popup.list_FM_POPUP_GRID", params);
		for (Map m : result)
		{
			popupInfo.addField(m);
		}
		popupMap.put(popupId, popupInfo);
		return popupInfo;
	}

	public Map getPopupAllField(Object popupId, Map selRow)
	throws Exception
	{
		// A null or empty id returns a fresh empty map and caches nothing.
		if ("".equals(popupId) || popupId == null) return (new HashMap());
		PopupFieldInfo info = popupMap.get(popupId);
		if (info == null) {
			info = getPopupAllFieldFromDB(popupId);
		}
		return info.getAllFields();
	}

	public Map getPopupInputField(Object popupId, Map selRow)
	throws Exception
	{
		if ("".equals(popupId) || popupId == null) return (new HashMap());
		PopupFieldInfo info = popupMap.get(popupId);
		if (info == null) {
			info = getPopupAllFieldFromDB(popupId);
		}

		// Drops the row's chosen input field name when the input type and the popup kind disagree:
		// "popupSel" needs a template-1 popup, and "popup" needs any other. The returned map is
		// always empty for selection popups, because addField never adds input fields for them.
		String inputType = (String) selRow.get("INPUT_TYPE");
		if (inputType.equals("popupSel") && info.isForPopupSel() == false)
		{
			selRow.remove("POPUP_IN_FIELD_ID_NM");
		}
		else if (inputType.equals("popup") && info.isForPopupSel() == true)
		{
			selRow.remove("POPUP_IN_FIELD_ID_NM");
		}
		return info.getInputFields();
	}

	/**
	 * Fragment table keyed by PAGE_FRAG_ID. Its selected row drives the field code lists of its
	 * grid and form children.
	 */
	public class FM_PAGE_FRAG_Bean extends CommonMainTableBean
	{
		protected Map getCodeConfig()
		{
			Map config = new HashMap();
			config.put("PAGING_YN", "sys.yn");
			config.put("EDIT_YN", "sys.yn");
			config.put("HEADER_GROUP_YN", "sys.yn");
			config.put("COMMERCIAL_GRID_YN", "sys.yn");

			return config;
		}

		@Override
		protected Map initSelRow() {
			Map m = super.initSelRow();
			// New fragments start with CELLS_CNT "6", stored as a string.
			m.put("CELLS_CNT", "6");
			return m;
		}

		/**
		 * After the update, the children are re-initialised and the row-select handler is re-run
		 * with a null event. This drops the field code caches, which depend on the fragment row
		 * that may just have changed.
		 */
		public void updateRow(Map selRow) throws Exception
		{
			getService().update(getTableNm(), getPkKeys(), selRow, null);
			super.initChildren(true);
			onRowSelect(null);
		}

		protected String[] getInitPkKeys()
		{
			return new String[]
			{
				"PAGE_FRAG_ID"
			};
		}

		protected BaseTableBean[] getInitChildrenBean()
		{
			return new BaseTableBean[]
			{
				FM_PAGE_FRAG_GRID, FM_PAGE_FRAG_FORM
			};
		}

		protected DefaultService getService()
		{
			return PrgmView.this.service;
		}

		protected String getInitTableNm()
		{
			return "FM_PAGE_FRAG";
		}

		@Override
		public void onRowSelect(SelectEvent event)
		{
			super.onRowSelect(event);
			// The selectField code lists of both children are queried with FM_PAGE_FRAG.selRow, so
			// they must be recomputed whenever the selected fragment changes.
			FM_PAGE_FRAG_FORM.clearCodeCache();
			FM_PAGE_FRAG_GRID.clearCodeCache();
		}

		@Override
		public List getGridList() throws Exception
		{
			// With no search parameters, no query runs and null is returned, so the fragment list
			// stays empty.
			if (searchParam.size() == 0) {
				return null;
			}
			return super.getGridList();
		}
	}

	/**
	 * Top-level program table keyed by PRGM_ID, with default search fields PRGM_ID and PRGM_NM.
	 * Its initial search is limited to USE_YN "Y".
	 */
	public class FM_PRGM_Bean extends CommonMainTableBean
	{
		/**
		 * tmplList maps template title to id in query order; tmplQueryMap maps template id as a
		 * string to its set of query generation types. Both are filled only by getTmplListFromDB.
		 */
		Map tmplList;
		Map tmplQueryMap;

		protected void initSearchParam(Map searchParam)
		{
			searchParam.put("USE_YN", "Y");
		}

		public void downloadZip()	throws Exception
		{
			// Writes the zip straight into the servlet response. It then marks the JSF response
			// complete so that no page is rendered after the zip bytes.
			HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext()
					.getResponse();
			downloadZip(response, selRow);
			FacesContext.getCurrentInstance().responseComplete();
		}

		public void downloadZip(HttpServletResponse response, Map selRow)	throws Exception
		{
			// response attributes 설정
			response.setContentType("application/octet-stream");
			response.setCharacterEncoding("utf-8");
			// For PRGM_ID "P01" the browser saves the download as src_P01.zip.
			response.setHeader("Content-Disposition", "attachment;filename=src_" + selRow.get("PRGM_ID") + ".zip");

			// response의 OutputStream 얻기
			OutputStream out = response.getOutputStream();

			// 프로그램에 대해 생성된 zip 스트림을 http response로 출력한다.
			PrgmView.this.service.generate(out, selRow.get("PRGM_ID").toString());

			// OutStream을 닫는다.
			out.flush();
			out.close();
		}

		@Override
		public void save()	throws Exception
		{
			super.save();
			// Reloads the fragment list after saving, so it reflects the saved program.
			FM_PAGE_FRAG.reload((ActionEvent) null);
		}

		protected Map getInitCodeConfig()
		{
			Map config = new HashMap();

			config.put("TMPL_ID", "db.com.evlanor.fm.Base.selectTemplate");
			config.put("QUERY_GEN_KUBUN", "sys.qg");
			config.put("USE_YN", "sys.yn");
			config.put("INTERNAL_ONLY", "sys.yn");
			config.put("MOBILE_YN", "sys.yn");
			config.put("COMMON_YN", "sys.yn");
			config.put("SYSTEM_CODE", "sys.system");

			return config;
		}

		@Override
		protected void init()
		{
			super.init();
		}

		/**
		 * Fills tmplList (title to id, in query order) and tmplQueryMap (id as string to query
		 * types). A failure is printed and rethrown to the caller.
		 */
		private void getTmplListFromDB() throws Exception
		{
			try
			{
				List<Map> result = PrgmView.this.service.getDAO().selectList("com.evlanor.fm.Base.selectTemplate", new HashMap());
				tmplList = new LinkedHashMap();
				tmplQueryMap = new HashMap();
				for (Map m : result)
				{
					// If two templates share a title, the later id replaces the earlier one while
					// the title keeps its first position.
					tmplList.put(m.get("TITLE"), m.get("ID"));
					String[] arr = null;
					if (m.get("QUERY_GEN_TYPES") != null)
					{
						// "S,I" becomes {"S","I"}. Items are not trimmed, so "S, I" would give "
						// I".
						arr = ((String) m.get("QUERY_GEN_TYPES")).split(",");
					}
					Set<String> queryTypes = new HashSet<String>();
					if (arr != null)
					{
						for (String item : arr)
						{
							queryTypes.add(item);
						}
					}
					// The key is the id as a string, so lookups with the string template id from
					// getQueryGenList match.
					tmplQueryMap.put(m.get("ID").toString(), queryTypes);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
				throw e;
			}
		}

		public Map getTmplList() throws Exception
		{
			return this.tmplList;
		}

		public void setTmplId()
		{
			// Stores the TMPL_ID request parameter, as a string, in the selected program row.
			selRow.put("TMPL_ID", JSFReq.getParameter("TMPL_ID"));
		}

		/**
		 * Loads template data on first use, then keeps the sys.qg codes whose value is in the
		 * template's type set. For example, codes {Select:"S", Insert:"I"} with types {"S"} give
		 * {Select:"S"}. A null or empty id gives an empty map.
		 */
		public Map getQueryGenList(String tmplId) throws Exception
		{
			if (tmplId != null && !"".equals(tmplId))
			{
				if (tmplQueryMap == null)
				{
					getTmplListFromDB();
				}
				Map<String, String> codes = PrgmView.this.service.getCode("sys.qg");
				Map result = new HashMap();
				Set<String> types = (Set<String>) tmplQueryMap.get(tmplId);
				for (String k : codes.keySet())
				{
					if (types.contains(codes.get(k)))
					{
						result.put(k, codes.get(k));
					}
				}
				return result;
			}
			return new HashMap();
		}

		protected String[] getInitDefaultSearchField()
		{
			return new String[]
			{
				"PRGM_ID", "PRGM_NM"
			};
		}

		protected String[] getInitPkKeys()
		{
			return new String[]
			{
				"PRGM_ID"
			};
		}

		protected DefaultService getService()
		{
			return PrgmView.this.service;
		}

		protected String getInitTableNm()
		{
			return "FM_PRGM";
		}

		protected BaseTableBean[] getInitChildrenBean()
		{
			return new BaseTableBean[]
			{
				FM_PAGE_FRAG
			};
		}
	};

	/**
	 * Looks up display names for a row's popup out and in field ids in the cached field map of the
	 * row's POPUP_ID. For example, fields {"CUST_NM":"12"} and POPUP_OUT_FIELD_ID "12" set
	 * POPUP_OUT_FIELD_ID_NM to "CUST_NM".
	 */
	private void addPopupFieldNm(Map m)	throws Exception
	{
		if (m.get("POPUP_OUT_FIELD_ID") != null && !"".equals(m.get("POPUP_OUT_FIELD_ID")))
		{
			Map fields = getPopupAllField(m.get("POPUP_ID"), m);
			if (fields != null)
			{
				m.put("POPUP_OUT_FIELD_ID_NM", MapUtil.getKeyByVal(fields, m.get("POPUP_OUT_FIELD_ID")));
			}
		}
		if (m.get("POPUP_IN_FIELD_ID") != null && !"".equals(m.get("POPUP_IN_FIELD_ID")))
		{
			Map fields = getPopupAllField(m.get("POPUP_ID"), m);
			if (fields != null)
			{
				m.put("POPUP_IN_FIELD_ID_NM", MapUtil.getKeyByVal(fields, m.get("POPUP_IN_FIELD_ID")));
			}
		}
	}

	/**
	 * Form field rows of the selected fragment, keyed by FIELD_ID.
	 */
	public class FM_PAGE_FRAG_FORM_Bean extends CommonSubTableBean
	{
		private static final long	serialVersionUID	= 1L;

		@Override
		protected void onInsertRow(Map selRow) throws Exception
		{
			super.onInsertRow(selRow);
			// A new form row takes TABLE_NM from the selected fragment when it has none of its
			// own.
			if (selRow.get("TABLE_NM") == null)
			{
				selRow.put("TABLE_NM", FM_PAGE_FRAG.selRow.get("TABLE_NM"));
			}
		}

		public void onRowReorder(org.primefaces.event.ReorderEvent event)
		{
			// Renumbers ODR from the lower of the two indexes to the end of the list, 1-based, and
			// queues each of those rows as an update. Moving index 4 to 1 rewrites rows from index
			// 1 with ODR 2, 3, and so on; earlier rows are left alone. The start index is then
			// passed back to the client.
			int fIdx = event.getFromIndex();
			int tIdx = event.getToIndex();
			int row = Math.min(fIdx, tIdx);
			for (int idx = row; idx < gridList.size(); idx++)
			{
				Map gridRow = (Map) gridList.get(idx);
				gridRow.put("ODR", new BigDecimal(idx + 1));
				iduHelper.addUpdate(gridRow);
			}

			JSFReq.addCallBack("IDX", row);
		}

		protected Map getInitCodeConfig()
		{
			Map config = new HashMap();
			config.put("HIDDEN_YN", "sys.yn");
			config.put("DISPLAY_YN", "sys.yn");
			config.put("SEARCH_YN", "sys.yn");
			config.put("IU_KUBUN", "sys.iu");
			config.put("FIELD_ID", "db.com.evlanor.fm.Base.selectField");
			config.put("POPUP_ID", "db.com.evlanor.fm.Base.selectPopup");
			config.put("INPUT_TYPE", "sys.it");
			return config;
		}

		protected String[] getInitPkKeys()
		{
			return new String[]
			{
				"FIELD_ID"
			};
		}

		@Override
		protected Map getCodeByGrp(String grp, Map map) throws Exception
		{
			// Field choices are queried with the selected fragment row as parameters, so they
			// follow the current fragment.
			if (grp.equals("db.com.evlanor.fm.Base.selectField"))
			{
				return getService().getCode(grp, FM_PAGE_FRAG.selRow);
			}
			return super.getCodeByGrp(grp, map);
		}

		@Override
		protected void addCodeName(Map config, Map m) throws Exception
		{
			super.addCodeName(config, m);
			// Popup field names are added after the base code names, and onto the same row map.
			addPopupFieldNm(m);
		}

		protected DefaultService getService()
		{
			return PrgmView.this.service;
		}

		protected String getInitTableNm()
		{
			return "FM_PAGE_FRAG_FORM";
		}
	}

	/**
	 * Grid field rows of the selected fragment, keyed by FIELD_ID. Reordering, code lookup and
	 * insert defaults work as in the form bean.
	 */
	public class FM_PAGE_FRAG_GRID_Bean extends CommonSubTableBean
	{
		private static final long	serialVersionUID	= 1L;

		/**
		 * Same ODR renumbering as the form bean: from min(from, to) to the end, 1-based, and each
		 * renumbered row is queued as an update.
		 */
		public void onRowReorder(org.primefaces.event.ReorderEvent event)
		{
			int fIdx = event.getFromIndex();
			int tIdx = event.getToIndex();
			int row = Math.min(fIdx, tIdx);
			for (int idx = row; idx < gridList.size(); idx++)
			{
				Map gridRow = (Map) gridList.get(idx);
				gridRow.put("ODR", new BigDecimal(idx + 1));
				iduHelper.addUpdate(gridRow);
			}

			JSFReq.addCallBack("IDX", row);
		}

		protected String[] getInitPkKeys()
		{
			return new String[]
			{
				"FIELD_ID"
			};
		}

		@Override
		protected void addCodeName(Map config, Map m) throws Exception
		{
			super.addCodeName(config, m);
			addPopupFieldNm(m);
		}

		@Override
		protected Map getCodeByGrp(String grp, Map map) throws Exception
		{
			if (grp.equals("db.com.evlanor.fm.Base.selectField"))
			{
				return getService().getCode(grp, FM_PAGE_FRAG.selRow);
			}
			return super.getCodeByGrp(grp, map);
		}

		protected DefaultService getService()
		{
			return PrgmView.this.service;
		}

		protected Map getCodeConfig()
		{
			Map config = new HashMap();
			config.put("SORT_YN", "sys.yn");
			config.put("EDIT_YN", "sys.yn");
			config.put("FIELD_ID", "db.com.evlanor.fm.Base.selectField");
			config.put("POPUP_ID", "db.com.evlanor.fm.Base.selectPopup");
			config.put("INPUT_TYPE", "sys.it");
			config.put("SEARCH_YN", "sys.yn");
			return config;
		}

		protected String getInitTableNm()
		{
			return "FM_PAGE_FRAG_GRID";
		}

		@Override
		protected void onInsertRow(Map selRow) throws Exception
		{
			super.onInsertRow(selRow);
			// A new grid row takes TABLE_NM from the selected fragment when it has none of its
			// own.
			if (selRow.get("TABLE_NM") == null)
			{
				selRow.put("TABLE_NM", FM_PAGE_FRAG.selRow.get("TABLE_NM"));
			}
		}
	}
}

/*
 * View-scoped bean backing a non-paged popup search grid. init creates the search and selection
 * maps. getGridList runs the query on first use, caches the rows until reload clears them, numbers
 * each row and sends result details to the client through JSFReq callbacks. onRowSelect4Popup
 * returns the chosen row, falling back to the cached list when the event carries none.
 */
package com.evlanor.fm.popup;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.NullSkipMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.primefaces.event.SelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class PopupListView extends DefaultView {

	@PostConstruct
	protected void init() {
		super.init();
		searchParam = new NullSkipMap();
		selRow = new HashMap();
	}

	public PopupListView() {

	}

	public Map selRow;
	public Map searchParam;

	public Map getSelRow() {
		return selRow;
	}

	public void setSelRow(Map selRow) {
		this.selRow = selRow;
	}

	public Map getSearchParam() {
		return searchParam;
	}

	public void setSearchParam(Map searchParam) {
		this.searchParam = searchParam;
	}

	private static final long serialVersionUID = 1L;

	@Autowired
	transient PopupListService service;

	public PopupListService getService() {
		return this.service;
	}

	public List gridList = null;

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public List getGridList() throws Exception {
		// No query runs until at least one search parameter has been set.
		if (searchParam.size() == 0) {
			return null;
		}
		String popupId = JSFReq.getParameterLike("POPUP_ID");
		if(TextHelper.isEmpty(popupId)){
			return null;
		}
		// JSF can call a getter several times per request, so the cached list is reused and only
		// reload forces a new query.
		if (gridList == null) {
			String defaultSearchFields = JSFReq.getParameterLike("default_search_field");
			if(defaultSearchFields!=null)
				searchParam.put("default_search_field", defaultSearchFields.split(","));
			if(searchParam.get("keyword_operator") == null)
				searchParam.put("keyword_operator", "like");
			gridList = service.getList(popupId, searchParam);
			JSFReq.addCallBack("SEARCH_RESULT_SIZE", gridList.size());
			// With exactly one hit, every column plus row key 1 is also sent as its own callback
			// entry.
			if (gridList.size() == 1) {
				Map map = (Map) gridList.get(0);
				map.put(BaseTableBean.ROW_KEY, 1);
				Set<String> keys = map.keySet();
				for (String key : keys) {
					JSFReq.addCallBack(key, map.get(key));
				}
			} else if (gridList.size() > 1) {
				// Row keys are 1-based, matching the minus-one lookup in onRowSelect4Popup.
				int idx = 1;
				for (Object row : gridList) {
					((Map) row).put(BaseTableBean.ROW_KEY, idx++);
				}
			}
		}
		return gridList;
	}

	public void reload(){
		gridList = null;
	}

	/**
	 * Call Back Action : Return List
	 */
	protected void sendPopupSel(Map map) {
		JSFReq.addCallBackMap(map);
	}

	/**
	 * 필요한 데이터를 callback으로 전송 ( (Map) event.getObject() )
	 */
	@SuppressWarnings("rawtypes")
	public void onRowSelect4Popup(SelectEvent event) {
		Map selObj = (Map) event.getObject();
		if (selObj == null) {
			String rowKey = JSFReq.getParameterLike("instantSelectedRowKey");
			if (rowKey != null) {
				// Row key 3 maps to index 2; this relies on getGridList having filled gridList
				// earlier in this view.
				selObj = (Map) gridList.get(Integer.parseInt(rowKey) - 1);
			}
		}
		sendPopupSel(selObj);
	}
}

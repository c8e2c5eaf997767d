/*
 * View-scoped bean exposing a nested lazy table bean for paged popup searches. PopupBean takes the
 * service from the outer view and counts rows with a popup_-prefixed query. It loads rows through
 * the PopupListService list query, with the same caching, numbering and callback steps as the
 * non-paged popup view. The popup id is kept from the last request that carried it.
 */
package com.evlanor.fm.popup;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.common.LazyMainTableBean;
import com.evlanor.fm.common.util.TextHelper;
import com.evlanor.fw.runtime.util.JSFReq;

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
public class PopupPagingListView extends DefaultView {

	@PostConstruct
	protected void init() {
		super.init();
	}

	public PopupPagingListView() {

	}

	@SuppressWarnings({ "rawtypes" })
	public class PopupBean extends LazyMainTableBean {
		protected DefaultService getService() {
			return PopupPagingListView.this.service;
		}

		protected String getInitTableNm() {
			return "Popup";
		}

		protected String[] getInitPkKeys() {
			return null;
		}

		public PopupBean() {
		}

		String popupId = null;

		// Keeps the last POPUP_ID seen, so requests that omit it still use the earlier id.
		private String getPopupId() {
			String requestPopupId = JSFReq.getParameterLike("POPUP_ID");
			if (requestPopupId != null)
				popupId = requestPopupId;
			return popupId;
		}

		public int getRowCount() throws Exception {
			String popupId = getPopupId();
			if (TextHelper.isEmpty(popupId)) {
				return 0;
			}
			// The count query key is popup_ plus the id, whereas rows come from list_popup_ plus
			// the id in the service.
			return getService().selectListCount("popup_" + getPopupId(),
					searchParam);
		}

		public List getGridList() throws Exception {
			// Without search parameters the grid stays empty and no query runs.
			if (searchParam.size() == 0) {
				return null;
			}
			String popupId = getPopupId();
			if (TextHelper.isEmpty(popupId)) {
				return null;
			}
			if (gridList == null) {
				String defaultSearchFields = JSFReq.getParameterLike("default_search_field");
				if (defaultSearchFields != null)
					searchParam.put("default_search_field", defaultSearchFields.split(","));
				if (searchParam.get("keyword_operator") == null)
					searchParam.put("keyword_operator", "like");
				gridList = PopupPagingListView.this.service.getList(popupId, searchParam);
				JSFReq.addCallBack("SEARCH_RESULT_SIZE", gridList.size());
				// A single hit also sends each column, with row key 1, as a callback; multiple
				// hits get 1-based row keys.
				if (gridList.size() == 1) {
					Map map = (Map) gridList.get(0);
					map.put(BaseTableBean.ROW_KEY, 1);
					Set<String> keys = map.keySet();
					for (String key : keys) {
						JSFReq.addCallBack(key, map.get(key));
					}
				} else if (gridList.size() > 1) {
					int idx = 1;
					for (Object row : gridList) {
						((Map) row).put(BaseTableBean.ROW_KEY, idx++);
					}
				}
			}
			return gridList;
		}

		protected BaseTableBean[] getInitChildrenBean() {
			return new BaseTableBean[0];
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
		public void onRowSelect4Popup(SelectEvent event) {
			// Unlike the non-paged view, there is no fallback lookup when the event carries no
			// row, so a null map is passed on.
			sendPopupSel((Map) event.getObject());
		}
	}

	private static final long serialVersionUID = 1L;

	@Autowired
	transient PopupListService service;

	/**
	 * Created when the view is constructed, before injection, so PopupBean reads the service
	 * through the outer instance on each call rather than holding it.
	 */
	private PopupBean POPUP = new PopupBean();

	public PopupBean getPOPUP() {
		return POPUP;
	}

	public PopupListService getService() {
		return this.service;
	}
}

/*
 * Exposes popup definitions and their grid columns to a plugin client as POST endpoints. Each
 * request uses a fresh PopupView whose FM_POPUP and FM_POPUP_GRID beans are passed to the
 * inherited insert, update and delete helpers. Form-parameter endpoints take credentials from
 * request parameters, while the delete, order and multi-insert endpoints read a serialized map
 * from the body. Results return Java-serialized, and errors come back as 500 responses carrying
 * the message.
 */
package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.admin.popup.PopupService;
import com.evlanor.fm.admin.popup.PopupView;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class PopupController extends PluginController {
	@Autowired
	transient PopupService service;

	/**
	 * Created with new, so the controller's service is set by hand before any bean is used.
	 */
	protected PopupView getView() {
		PopupView popupView = new PopupView();
		popupView.setService(service);
		return popupView;
	}

	@RequestMapping(value = "/popup_list", method = RequestMethod.POST)
	public void popups(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			if (chkBefore(params, request, response)) {
				PopupView popupView = getView();
				// Unlike the menu listing, no reload happens before the search parameters are
				// applied.
				popupView.getFM_POPUP().setSearchParam(params);
				writeResponse(response, popupView.getFM_POPUP().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/popup_delete", method = RequestMethod.POST)
	public void popupDelete(HttpServletRequest request, HttpServletResponse response) {
		try {
			Map params = super.getParamMapFromStream(request);
			PopupView popupView = getView();
			delete(popupView.getFM_POPUP(), service, params, null, request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/popupGrid_order", method = RequestMethod.POST)
	public void popupGridOrder(HttpServletRequest request, HttpServletResponse response) {
		try {
			getView();
			Map params = super.getParamMapFromStream(request);
			if (chkBefore(params, request, response)) {
				// Arguments are evaluated left to right, so by the time updateFieldOrder runs,
				// LIST has already been removed from params and arrives only as the second
				// argument.
				service.updateFieldOrder(params, getParamList(params));
				writeResponse(response, "OK");
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/popup_update", method = RequestMethod.POST)
	public void popupUpdate(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		PopupView popupView = getView();
		update(popupView.getFM_POPUP(), service, params, null, request, response);
	}

	@RequestMapping(value = "/popup_insert", method = RequestMethod.POST)
	public void popupInsert(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		PopupView popupView = getView();
		insert(popupView.getFM_POPUP(), service, params, null, request, response);
	}

	@RequestMapping(value = "/popup_src_gen", method = RequestMethod.POST)
	public void popupSrcGen(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		PopupView popupView = getView();

		try {
			// downloadZip writes the reply to the response itself instead of going through
			// writeResponse.
			popupView.getFM_POPUP().downloadZip(response, params);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/popupGrid_insert", method = RequestMethod.POST)
	public void popupGridInsert(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		PopupView popupView = getView();
		insert(popupView.getFM_POPUP_GRID(), service, params, null, request, response);
	}

	@RequestMapping(value = "/popupGrid_insert_multi", method = RequestMethod.POST)
	public void popupGridInsert(HttpServletRequest request, HttpServletResponse response) {
		try {
			Map params = super.getParamMapFromStream(request);
			PopupView popupView = getView();

			// These defaults sit in the shared map that insertFromPlugin merges each LIST entry
			// into, so an entry with WIDTH 200 overrides 100 for its row and, because the map is
			// shared, for later rows that set no WIDTH.
			params.put("COLSPAN", "2");
			params.put("SORT_YN", "N");
			params.put("WIDTH", "100");
			params.put("SEARCH_YN", "N");

			// LIST is taken out of params before insert runs, so the entries reach
			// insertFromPlugin only as the list argument.
			insert(popupView.getFM_POPUP_GRID(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/popupGrid_update", method = RequestMethod.POST)
	public void popupGridUpdate(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		PopupView popupView = getView();
		update(popupView.getFM_POPUP_GRID(), service, params, null, request, response);
	}

	@RequestMapping(value = "/popupGrid_delete", method = RequestMethod.POST)
	public void popupGridDelete(HttpServletRequest request, HttpServletResponse response) {
		try {
			Map params = super.getParamMapFromStream(request);
			PopupView popupView = getView();
			// With a LIST the service deletes once per entry; without one, getParamList yields
			// null and a single delete uses params alone.
			delete(popupView.getFM_POPUP_GRID(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/popupGrid_list", method = RequestMethod.POST)
	public void popupGrids(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			if (chkBefore(params, request, response)) {
				PopupView popupView = getView();
				// The flag is set before the search parameters and the list call, so it applies to
				// this request's listing.
				popupView.getFM_POPUP_GRID().setGridGetData(true);
				popupView.getFM_POPUP_GRID().setSearchParam(params);
				writeResponse(response, popupView.getFM_POPUP_GRID().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}
}

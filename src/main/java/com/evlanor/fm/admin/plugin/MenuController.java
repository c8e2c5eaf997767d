/*
 * Exposes menu listing, insert, update, delete and reorder as POST endpoints for a plugin client,
 * answering with Java-serialized objects. Each request builds its own MenuView wired with the
 * autowired MenuService. It passes that view's menu bean to the shared insert, update and delete
 * helpers inherited from PluginController, which check or perform login first. Failures end as an
 * HTTP 500 whose body is the exception message.
 */
package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.admin.menu.MenuService;
import com.evlanor.fm.admin.menu.MenuView;

import java.math.BigDecimal;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class MenuController extends PluginController {
	@Autowired
	transient MenuService service;
	
	/**
	 * The view is created with new rather than by the container, so the service has to be handed
	 * over explicitly before the bean is used.
	 */
	protected MenuView getView() {
		MenuView menuView = new MenuView();
		menuView.setService(service);
		return menuView;
	}
	
	@RequestMapping(value = "/menu_list", method = RequestMethod.POST)
	public void menus(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {

		try {
			if (chkBefore(params, request, response)) {
				MenuView menuView = getView();
				// The bean is reloaded with a null argument first, then given the request
				// parameters, and only then asked for its grid list.
				menuView.getFM_MENU().reload(null);
				menuView.getFM_MENU().setSearchParam(params);
				writeResponse(response, menuView.getFM_MENU().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/menu_delete", method = RequestMethod.POST)
	public void menuDelete(HttpServletRequest request, HttpServletResponse response) {
		try {
			// Parameters come from a serialized map in the request body, so the login fields
			// checked by chkBefore must be inside that map.
			Map params = super.getParamMapFromStream(request);
			MenuView menuView = getView();
			delete(menuView.getFM_MENU(), service, params, null, request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	@RequestMapping(value = "/menu_update", method = RequestMethod.POST)
	public void menuUpdate(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		MenuView menuView = getView();
		update(menuView.getFM_MENU(), service, params, null, request, response);
	}

	@RequestMapping(value = "/menu_clear_prgm", method = RequestMethod.POST)
	public void menuClearPrgm(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		MenuView menuView = getView();
		// Only PRGM_ID is blanked; every other submitted field still goes into the ordinary
		// update.
		params.put("PRGM_ID", "");
		update(menuView.getFM_MENU(), service, params, null, request, response);
	}

	@RequestMapping(value = "/menu_insert", method = RequestMethod.POST)
	public void menuInsert(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		MenuView menuView = getView();
		insert(menuView.getFM_MENU(), service, params, null, request, response);
	}

	@RequestMapping(value = "/menu_reorder", method = RequestMethod.POST)
	public void menuReorder(@RequestParam Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response) {
		try {
			if (chkBefore(params, request, response)) {
				// A missing or non-numeric ID, TARGET_ID or LOCATION throws before reorder runs
				// and is reported through processError.
				service.reorder(new BigDecimal(params.get("ID")), new BigDecimal(params.get("TARGET_ID")),
						Integer.parseInt(params.get("LOCATION")));
				writeResponse(response, params);
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}
}

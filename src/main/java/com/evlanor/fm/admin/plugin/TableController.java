/*
 * Spring MVC endpoints for table and field metadata: login, a named-query lookup, list, recollect,
 * insert, update and delete on the FM_TABLE and FM_FIELD beans of TableView, a single-field lookup
 * and a JSON query list. Handlers build a new TableView per request through getView and either
 * pass its bean and the service to the inherited insert, update or delete helpers, or set search
 * parameters and write the bean's results. The query, list, recollect and lookup handlers act only
 * when chkBefore returns true, and caught exceptions go to processError.
 */
package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.admin.table.TableService;
import com.evlanor.fm.admin.table.TableView;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 메타데이터 관리 Controller
 */
@Controller
public class TableController extends PluginController {

    /**
     * Used both as the view's service and directly for getListMap, recollect and
     * getDAO().selectList.
     */
    @Autowired
    transient TableService service;


    @RequestMapping(value = "/login", method = RequestMethod.POST)
    public void login (HttpServletRequest request, HttpServletResponse response) {
        // Delegates to the inherited five-argument login with the USER_ID and USER_PWD request
        // parameters and a true flag.
        login(request.getParameter("USER_ID"), request.getParameter("USER_PWD"), request, response, true);
    }

    @RequestMapping(value = "/query_map", method = RequestMethod.POST)
    public void query (@RequestParam Map<String, String> params, HttpServletRequest request, HttpServletResponse response) {
        try {
            if ( chkBefore(params, request, response) ) {
                // Adds the language code of the request locale as _LANG_ to the params handed to
                // the query.
                params.put("_LANG_", request.getLocale().getLanguage());
                // The statement to run is named by the query request parameter, which also stays
                // inside params because the map binds every request parameter.
                writeResponse(response, service.getListMap(request.getParameter("query"), params));
            }
        } catch (Exception e) {
            processError(response, e);
        }
    }

	/**
	 * Builds a new TableView per call with the injected service, so search parameters set on its
	 * beans stay with one request.
	 */
	protected TableView getView() {
		TableView view = new TableView();
        view.setService(service);

        return view;
	}

	/**
	 * 테이블 목록 조회
	 */
	@RequestMapping(value = "/table_list", method = RequestMethod.POST)
	public void tables(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			if ( chkBefore(params, request, response) ) {
				TableView view = getView();
				// Unlike the field list, no reload or setGridGetData call comes before the search
				// here.
				view.getFM_TABLE().setSearchParam(params);
				writeResponse(response, view.getFM_TABLE().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

    /**
     * 필드 자동 수집
     */
    @RequestMapping(value = "/table_recollect", method = RequestMethod.POST)
    public void tableRecollect(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

        try {
            if ( chkBefore(params, request, response) ) {
                // The response is the same params map that was passed to recollect.
                service.recollect(params);
                writeResponse(response, params);
            }
        } catch (Exception e) {
            processError(response, e);
        }
    }

	/**
	 * 테이블 삭제
	 */
	@RequestMapping(value = "/table_delete", method = RequestMethod.POST)
	public void tableDelete(HttpServletRequest request, HttpServletResponse response) {
		
		try {
			Map params = super.getParamMapFromStream(request);
			TableView view = getView();
			// Body parameters come from the stream, and null is passed as rows, while field delete
			// passes getParamList rows.
			delete(view.getFM_TABLE(), service, params, null, request, response);
		} catch (Exception e) {
			processError(response, e);
		}
    }

    /**
     * 테이블 수정
     */
    @RequestMapping(value = "/table_update", method = RequestMethod.POST)
    public void tableUpdate(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

        TableView view = getView();
        // There is no try block, so an exception escaping update is not routed to processError.
        update(view.getFM_TABLE(), service, params, null, request, response);
    }

    /**
     * 테이블 등록
     */
    @RequestMapping(value = "/table_insert", method = RequestMethod.POST)
    public void tableInsert(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

    	TableView view = getView();
        insert(view.getFM_TABLE(), service, params, null, request, response);
    }

    /**
     * 메타필드 등록
     */
    @RequestMapping(value = "/field_insert", method = RequestMethod.POST)
    public void fieldInsert(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

    	TableView view = getView();
        insert(view.getFM_FIELD(), service, params, null, request, response);
    }

    /**
     * 메타필드 수정
     */
    @RequestMapping(value = "/field_update", method = RequestMethod.POST)
    public void fieldUpdate(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

    	TableView view = getView();
        update(view.getFM_FIELD(), service, params, null, request, response);
    }

    /**
     * 메타필드 삭제
     */
    @RequestMapping(value = "/field_delete", method = RequestMethod.POST)
    public void fieldDelete(HttpServletRequest request, HttpServletResponse response) {

        try {
            Map params = super.getParamMapFromStream(request);
        	TableView view = getView();
            delete(view.getFM_FIELD(), service, params, getParamList(params), request, response);
        } catch (Exception e) {
            processError(response, e);
        }
    }

	/**
	 * 메타필드 조회
	 */
	@RequestMapping(value = "/field_list", method = RequestMethod.POST)
	public void fields(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			if ( chkBefore(params, request, response) ) {
				TableView view = getView();
				view.getFM_FIELD().setGridGetData(true) ;
				view.getFM_FIELD().setSearchParam(params);
				writeResponse(response, view.getFM_FIELD().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

    /**
     * 필드 정보 조회
     */
    @RequestMapping(value = "/field_info", method = RequestMethod.POST)
    public void field(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

        try {
            if ( chkBefore(params, request, response) ) {
                TableView view = getView();
                view.getFM_FIELD().setGridGetData(true) ;
                view.getFM_FIELD().setSearchParam(params);
                // searchOne followed by getSelRow yields a single row, where field_list writes the
                // whole grid list after the same setup.
                view.getFM_FIELD().searchOne();
                super.writeResponse(response, view.getFM_FIELD().getSelRow());
            }
        } catch (Exception e) {
            processError(response, e);
        }
    }

    @RequestMapping(value = "/queryList", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List queryListJson(@RequestParam Map<String, String> params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // key is removed before chkBefore and selectList see params; its value names the statement
        // to select.
        String queryKey = params.remove("key");
        // Returns null when chkBefore is false; otherwise the selected list is returned as the
        // JSON body through @ResponseBody.
        return chkBefore(params, request, response) ? service.getDAO().selectList(queryKey, params) : null;
    }
}

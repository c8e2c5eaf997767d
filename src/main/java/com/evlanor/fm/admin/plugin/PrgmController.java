/*
 * Spring MVC POST endpoints that list, insert, update and delete rows of four table beans from
 * PrgmView (FM_PRGM, FM_PAGE_FRAG, FM_PAGE_FRAG_GRID, FM_PAGE_FRAG_FORM), plus a copy-insert, a
 * zip download and bulk field registration from a query. Each handler builds a new PrgmView
 * through getView and picks a bean. It then either hands that bean and the service to the
 * inherited insert, update or delete helper, or sets search parameters and writes getGridList to
 * the response. List handlers and the copy-insert do their work only when chkBefore returns true.
 * Exceptions caught in a handler go to processError with the same response.
 */
package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.admin.prgm.PrgmService;
import com.evlanor.fm.admin.prgm.PrgmView;
import com.evlanor.fm.admin.table.TableService;
import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fw.runtime.util.NumberUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 프로그램 관리 Controller
 */
@Controller
public class PrgmController extends PluginController {

	/**
	 * Set on every PrgmView built here and passed to the inherited insert, update and delete
	 * helpers; the copy endpoint also calls its insertSaveAs directly.
	 */
	@Autowired
	transient PrgmService service;

	/**
	 * Used only by insertFieldFromQuery, to collect field ids from a table name and a query.
	 */
	@Autowired
	transient TableService tableService;

	/**
	 * Builds a new PrgmView on each call and wires the injected service into it, so search
	 * parameters set on its beans by one request stay with that request's view.
	 */
	protected PrgmView getView() {
		PrgmView view = new PrgmView();
		view.setService(service);

		return view;
	}

	/**
	 * 프로그램 목록 조회
	 */
	@RequestMapping(value = "/prgm_list", method = RequestMethod.POST)
	public void prgms(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			if ( chkBefore(params, request, response) ) {
				PrgmView view = getView();
				// The program bean is reloaded before the search parameters are applied; the grid
				// and form list handlers call setGridGetData(true) at this point instead.
				view.getFM_PRGM().reload(null);
				view.getFM_PRGM().setSearchParam(params);
				writeResponse(response, view.getFM_PRGM().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

	/**
	 * 프로그램 삭제
	 */
	@RequestMapping(value = "/prgm_delete", method = RequestMethod.POST)
	public void prgmDelete(HttpServletRequest request, HttpServletResponse response) {

		try {
			// Parameters are read from the request body stream rather than from request
			// parameters, and null is passed where the grid and form handlers pass getParamList
			// rows.
			Map params = super.getParamMapFromStream(request);

			PrgmView view = getView();
			delete(view.getFM_PRGM(), service, params, null, request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}
	
	/**
	 * 프로그램 수정
	 */
	@RequestMapping(value = "/prgm_update", method = RequestMethod.POST)
	public void prgmUpdate(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {

		// There is no try block here, so an exception that escapes getView or update leaves the
		// handler without reaching processError.
		PrgmView view = getView();
		update(view.getFM_PRGM(), service, params, null, request, response);
	}
	
    /**
     * 프로그램 등록
     */
    @RequestMapping(value = "/prgm_insert", method = RequestMethod.POST)
    public void prgmInsert(@RequestParam Map<String, String> params,
            HttpServletRequest request, HttpServletResponse response) {

        PrgmView view = getView();
        insert(view.getFM_PRGM(), service, params, null, request, response);
    }
    
	/**
    * 프로그램 FROM 등록
    */
	@RequestMapping(value = "/prgmFrom_insert", method = RequestMethod.POST)
	public void prgmSaveAs(@RequestParam Map<String, String> params,
	        HttpServletRequest request, HttpServletResponse response) {
	   
		PrgmView view = getView();
		try {
			if ( chkBefore(params, request, response) ) {
			    // Inserts through the service directly instead of the inherited insert helper,
			    // then writes the same params map back as the response.
			    view.getService().insertSaveAs(params);
                writeResponse(response, params);
			}		
		} catch (Exception e) {
			processError(response, e);
		}
	}
	   
    /**
     * 소스생성
     */
    @RequestMapping(value = "/prgm_src_gen", method = RequestMethod.POST)
    public void prgmSrcGen(@RequestParam Map<String, String> params, HttpServletRequest request, HttpServletResponse response) {
    	PrgmView view = getView();
     
    	try {
            // downloadZip is given the response and the params; this handler writes nothing to the
            // response itself unless processError runs.
            view.getFM_PRGM().downloadZip(response, params);
        } catch (Exception e) {
            processError(response, e);
        }
    }
    
    /**
	 * 그리드 컬럼 등록
	 */
	@RequestMapping(value = "/prgmGrid_insert", method = RequestMethod.POST)
	public void prgmGridInsert(HttpServletRequest request, HttpServletResponse response) {

		try {
			Map params = super.getParamMapFromStream(request);
			PrgmView view = getView();
			// These grid column defaults are set on params before getParamList(params) runs in the
			// insert call below; insertFieldFromQuery sets the same four grid defaults and
			// COLSPAN.
			addDefaultVal(params, "SEARCH_YN", "N");  //조회조건은 기본 미사용
			addDefaultVal(params, "WIDTH", "100");
			addDefaultVal(params, "COLSPAN", "2");
			addDefaultVal(params, "SORT_YN", "N");
			addDefaultVal(params, "EDIT_YN", "N");
			
			// The header map and the rows derived from it by getParamList go to the insert helper
			// together.
			insert(view.getFM_PAGE_FRAG_GRID(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	/**
	 * 그리드 컬럼 수정
	 */
	@RequestMapping(value = "/prgmGrid_update", method = RequestMethod.POST)
	public void prgmGridUpdate(HttpServletRequest request, HttpServletResponse response) {

		PrgmView view = getView();
		try {
			Map params = super.getParamMapFromStream(request);
			update(view.getFM_PAGE_FRAG_GRID(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	/**
	 * 그리드 컬럼 삭제
	 */
	@RequestMapping(value = "/prgmGrid_delete", method = RequestMethod.POST)
	public void prgmGridDelete(HttpServletRequest request, HttpServletResponse response) {

		PrgmView view = getView();
		try {
			Map params = super.getParamMapFromStream(request);
			delete(view.getFM_PAGE_FRAG_GRID(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	/**
	 * 그리드 컬럼 조회
	 */
	@RequestMapping(value = "/prgmGrid_list", method = RequestMethod.POST)
	public void prgmGrids(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {

		try {
			if ( chkBefore(params, request, response) ) {
				PrgmView view = getView();
				// setGridGetData(true) in place of reload(null) is the step that differs from the
				// program and fragment list handlers.
				view.getFM_PAGE_FRAG_GRID().setGridGetData(true) ;
				view.getFM_PAGE_FRAG_GRID().setSearchParam(params);
				writeResponse(response, view.getFM_PAGE_FRAG_GRID().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}
	
	/**
	 * 프로그램 프래그먼트 등록
	 */
	@RequestMapping(value = "/prgmFrag_insert", method = RequestMethod.POST)
	public void prgmFragInsert(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {

		PrgmView view = getView();
		insert(view.getFM_PAGE_FRAG(), service, params, null, request, response);
	}

	/**
	 * 프로그램 프래그먼트 수정
	 */
	@RequestMapping(value = "/prgmFrag_update", method = RequestMethod.POST)
	public void prgmFragUpdate(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {

		PrgmView view = getView();
		update(view.getFM_PAGE_FRAG(), service, params, null, request, response);
	}
	
	/**
	 * 프로그램 프래그먼트 삭제
	 */
	@RequestMapping(value = "/prgmFrag_delete", method = RequestMethod.POST)
	public void prgmFragDelete(HttpServletRequest request, HttpServletResponse response) {

		try {

			Map params = super.getParamMapFromStream(request);
			PrgmView view = getView();

			// 테이블 연결을 비운 뒤 수정으로 처리
			params.put("TABLE_NM", "");
			// getParamList can return null here, hence the null check before each row is cleared.
			Map[] list = getParamList(params);

			if (list != null) {
				for (Map m : list) {
					// Rows also get PAR_TABLE_NM emptied, which is not touched on the header map.
					m.put("TABLE_NM", "");
					m.put("PAR_TABLE_NM", "");
				}
			}
			update(view.getFM_PAGE_FRAG(), service, params, list, request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}
	

	/**
	 * 프로그램 프래그먼트 조회
	 */
	@RequestMapping(value = "/prgmFrag_list", method = RequestMethod.POST)
	public void prgmFrags(@RequestParam Map<String, String> params,
			HttpServletRequest request, HttpServletResponse response) {
		
		try {
			if ( chkBefore(params, request, response) ) {
				PrgmView view = getView();
				view.getFM_PAGE_FRAG().reload(null);
				view.getFM_PAGE_FRAG().setSearchParam(params);
				writeResponse(response, view.getFM_PAGE_FRAG().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}	
	

	/**
	 * 프로그램 프래그먼트 컬럼 등록
	 */
	@RequestMapping(value = "/prgmForm_insert", method = RequestMethod.POST)
	public void prgmFormInsert(HttpServletRequest request, HttpServletResponse response) {

		try {
			Map params = super.getParamMapFromStream(request);
			PrgmView view = getView();

			// The same three form defaults that insertFieldFromQuery sets, so form rows added here
			// and from a query are given matching values.
			addDefaultVal(params, "HIDDEN_YN", "N");
			addDefaultVal(params, "DISPLAY_YN", "Y");
			addDefaultVal(params, "COLSPAN", "2");
			
			insert(view.getFM_PAGE_FRAG_FORM(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}


	/**
	 * 쿼리를 사용하여 필드 목록 등록
	 */
	@RequestMapping(value = "/prgmForm_insert_query", method = RequestMethod.POST)
	public void prgmFormInsertFromQuery(@RequestParam Map<String, String> params, HttpServletRequest request, HttpServletResponse response) {
		PrgmView view = getView();
		// Shares insertFieldFromQuery with the grid variant below; only the target bean differs.
		insertFieldFromQuery(params, request, response, view.getFM_PAGE_FRAG_FORM());
	}

	/**
	 * 쿼리를 사용하여 필드 목록 등록
	 */
	@RequestMapping(value = "/prgmGrid_insert_query", method = RequestMethod.POST)
	public void prgmGridInsertFromQuery(@RequestParam Map<String, String> params, HttpServletRequest request, HttpServletResponse response) {
		PrgmView view = getView();
		insertFieldFromQuery(params, request, response, view.getFM_PAGE_FRAG_GRID());
	}

	/**
	 * 쿼리를 이용하여 필드 목록 등록하는 공통 함수
	 */
	private void insertFieldFromQuery (Map<String, String> params, HttpServletRequest request,
			HttpServletResponse response, BaseTableBean bean) {
		// Asks tableService for the field ids of TABLE_NM and QUERY, turns each id into a row
		// holding FIELD_ID and a consecutive ODR, and inserts those rows into the given bean with
		// params as the header map.
		try {
			String tableNm = params.get("TABLE_NM");
			String query = params.get("QUERY");
			// ODR is the starting order number; the generated rows take odr, odr + 1 and so on, in
			// the order the ids are returned.
			int odr = NumberUtil.getInt(params.get("ODR"));
			
			List fieldIds = tableService.metaFieldCollectFromQuery(tableNm, query);

			// The array is sized to the id list so idx fills every slot; with ODR=10 and ids A, B
			// and C the rows get ODR 10, 11 and 12.
			Map[] fields = new HashMap[fieldIds.size()];
			int idx = 0;
			HashMap field;
			for (Object id : fieldIds) {
				field = new HashMap();
				field.put("FIELD_ID", id);
				field.put("ODR", odr + idx);
				fields[idx++] = field;
			}
			
			//form insert
			addDefaultVal(params, "HIDDEN_YN", "N");
			addDefaultVal(params, "DISPLAY_YN", "Y");
			addDefaultVal(params, "COLSPAN", "2");
			
			//grid insert
			addDefaultVal(params, "SEARCH_YN", "N");
			addDefaultVal(params, "WIDTH", "100");
			addDefaultVal(params, "SORT_YN", "N");
			addDefaultVal(params, "EDIT_YN", "N");
			// The generated fields array takes the place of getParamList(params) as the detail
			// rows.
			insert(bean, service, params, fields, request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}


	/**
	 * 프로그램 프래그먼트 컬럼 수정
	 */
	@RequestMapping(value = "/prgmForm_update", method = RequestMethod.POST)
	public void prgmFormUpdate(HttpServletRequest request, HttpServletResponse response) {

		try {
			Map params = super.getParamMapFromStream(request);
			PrgmView view = getView();
			update(view.getFM_PAGE_FRAG_FORM(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	/**
	 * 프로그램 프래그먼트 컬럼 삭제
	 */
	@RequestMapping(value = "/prgmForm_delete", method = RequestMethod.POST)
	public void prgmFormDelete(HttpServletRequest request, HttpServletResponse response) {

		try {
			Map params = super.getParamMapFromStream(request);
			PrgmView view = getView();
			delete(view.getFM_PAGE_FRAG_FORM(), service, params, getParamList(params), request, response);
		} catch (Exception e) {
			processError(response, e);
		}
	}

	/**
	 * 프로그램 프래그먼트 컬럼 조회
	 */
	@RequestMapping(value = "/prgmForm_list", method = RequestMethod.POST)
	public void prgmForms(@RequestParam Map<String, String> params, HttpServletRequest request, HttpServletResponse response) {
		
		try {
			if ( chkBefore(params, request, response) ) {
				PrgmView view = getView();
				view.getFM_PAGE_FRAG_FORM().setGridGetData(true) ;
				view.getFM_PAGE_FRAG_FORM().setSearchParam(params);
				writeResponse(response, view.getFM_PAGE_FRAG_FORM().getGridList());
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}
}

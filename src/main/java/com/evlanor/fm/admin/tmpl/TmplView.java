/*
 * Backs a view-scoped JSF screen that edits templates (table FM_TMPL, key TMPL_ID) and their
 * fragments (table FM_TMPL_FRAG, key FRAG_ID). Each table is described by an inner bean that
 * supplies its table name, key columns and code lookups. Both inner beans send their data work
 * through the view's single TmplService. The template bean names the fragment bean as its only
 * child, which links the two tables as master and detail.
 */
package com.evlanor.fm.admin.tmpl;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.springframework.beans.factory.annotation.Autowired;

/**
* @File Name : TmplView.java
*/
@ManagedBean
@ViewScoped
public class TmplView extends DefaultView implements Serializable {

	/**
	 * Being transient, the service is left out whenever the view state is serialized. It is not
	 * restored with the rest of the view.
	 */
	@Autowired
	transient TmplService service; 

	/**
	* SerialVesion UID
	*/
    private static final long serialVersionUID = 1L;

    @Override
    public TmplService getService() {
	    return this.service;
	}

    public void setService(TmplService service) {
        this.service = service;
    }

	@Override
	@PostConstruct
	protected void init() {
		// Only the inherited setup runs here. This screen adds nothing of its own at construction.
		super.init();
	}
	
    /**
     * Both beans are created when the view is constructed, and the getters hand out these same
     * instances. The template bean lists the fragment bean as its child by reading this outer
     * field.
     */
    private FM_TMPL_Bean FM_TMPL = new FM_TMPL_Bean();
    private FM_TMPL_FRAG_Bean FM_TMPL_FRAG = new FM_TMPL_FRAG_Bean();
    public FM_TMPL_Bean getFM_TMPL() {
        return FM_TMPL;
    }
    public FM_TMPL_FRAG_Bean getFM_TMPL_FRAG() {
        return FM_TMPL_FRAG;
    }

    // FM_TMPL 화면 용 bean
	public class FM_TMPL_Bean extends CommonMainTableBean {
		private static final long serialVersionUID = 1L;

		// 코드 code, msg properties 설정
	    @Override
	    protected Map getInitCodeConfig() {
			// Each entry maps a column name to the code group that supplies its values. Here
			// QUERY_GEN_TYPES draws from sys.qg.
			Map config = new HashMap();
			// 코드 예시
			config.put("QUERY_GEN_TYPES", "sys.qg"); // 쿼리 생성 타입 - 템플릿 마법사 쿼리 예시
			return config;
	    }

	    // PK key 값 설정
		@Override
	    protected String[] getInitPkKeys() {
	        return new String[] {"TMPL_ID"};
	    }

	    @Override
	    protected DefaultService getService() {
	        // The inner bean reaches the outer view's injected field, so template and fragment
	        // data both go through the same TmplService.
	        return service;
	    }

	    @Override
	    protected String getInitTableNm() {
	        return "FM_TMPL";
	    }

	    // 자식 BEAN 리스트
	    @Override
	    protected BaseTableBean[] getInitChildrenBean() {
	        // Returning the fragment bean here is what makes it the detail table of this master
	        // bean.
	        return new BaseTableBean[] {FM_TMPL_FRAG};
	    }
	    @Override
	    protected boolean isGridGetData() {
	    	return true;
	    }
	    
	}

	public class FM_TMPL_FRAG_Bean extends CommonSubTableBean {
		private static final long serialVersionUID = 1L;

		// 코드 code, msg properties 설정
	    @Override
	    protected Map getInitCodeConfig() {
			Map config = new HashMap();
			// FRAG_TYPE is looked up in sys.ft, and the yes/no flag INLINE_EDIT_YN uses the shared
			// sys.yn group.
			config.put("FRAG_TYPE", "sys.ft");
			config.put("INLINE_EDIT_YN", "sys.yn");
			return config;
	    }

	    // PK key 값 설정
		@Override
	    protected String[] getInitPkKeys() {
	        return new String[] {"FRAG_ID"};
	    }

	    @Override
	    protected DefaultService getService() {
	        return service;
	    }

	    @Override
	    protected String getInitTableNm() {
	        return "FM_TMPL_FRAG";
	    }
	    
	}

}

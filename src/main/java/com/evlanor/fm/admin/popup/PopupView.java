/*
 * Serves as a JSF view-scoped page bean for popup definitions, backed by the injected
 * PopupService. It holds a main bean for FM_POPUP with a child bean for FM_POPUP_GRID. Selecting a
 * popup row clears cached codes, and the download action writes the service's generated zip
 * straight into the HTTP response. New grid rows take TABLE_NM from the currently selected popup
 * row.
 */
package com.evlanor.fm.admin.popup;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.CommonSubTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;

import java.io.OutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.event.SelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class PopupView extends DefaultView implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Being transient, the service is left out of the serialized view state; both inner beans
     * reach it through this outer field.
     */
    @Autowired
    transient PopupService service;
    
    @Override
    public PopupService getService() {
        return service;
    }
    
    public void setService(PopupService service) {
        this.service = service;
    }
    
    @Override
    @PostConstruct
    protected void init() {
        super.init();
    }

    //Bean for table, FM_POPUP
    public class FM_POPUP_Bean extends CommonMainTableBean{
        private static final long serialVersionUID = 1L;
        
        protected String[]    getInitPkKeys(){
            return new String[]{ "POPUP_ID" };
        }
        
        protected DefaultService getService() {
            return service;
        }
        
        protected String    getInitTableNm(){
            return ( "FM_POPUP") ;
        }
        
        protected boolean isClearOnInsertRow(){
            return true;
        }
        
        protected boolean isGridGetData(){
            return true;
        }
        
        /**
         * Takes the response from the current FacesContext and uses the bean's selected row. It
         * then marks the response complete so JSF renders no page after the zip bytes.
         */
        public void downloadZip() throws Exception {
            FacesContext fc = FacesContext.getCurrentInstance();
            HttpServletResponse response = (HttpServletResponse) fc.getExternalContext().getResponse();
            downloadZip(response, selRow);
            fc.responseComplete();
        }
        /**
         * Headers are set before the output stream is fetched. The file name embeds POPUP_ID, so
         * popup 7 downloads as src_popup_7.zip. The selected row must hold a POPUP_ID, or toString
         * throws before any source is generated.
         */
        public void downloadZip(HttpServletResponse response, Map selRow) throws Exception {
            response.setContentType("application/octet-stream");
            response.setCharacterEncoding("utf-8");
            response.setHeader("Content-Disposition",
                    new StringBuilder()
                    .append("attachment;filename=src_popup_")
                    .append(selRow.get("POPUP_ID"))
                    .append(".zip")
                    .toString());
            
            
            OutputStream out = response.getOutputStream();
            service.generate(out, selRow.get("POPUP_ID").toString());
            
            out.flush();
            out.close();
            
            
        }
        
        
        /**
         * Supplies the base bean's code configuration, pairing ROW_KEY_FIELD and POPUP_TMPL_ID
         * with the query keys named here.
         */
        protected Map getInitCodeConfig() {
            Map config = new HashMap();
            config.put("ROW_KEY_FIELD"   , "db.com.evlanor.fm.Base.selectField");
            config.put("POPUP_TMPL_ID" , "db.com.evlanor.fm.Base.selectPopupTemplete");
            
            return config;            
        }
        
        @Override
        public void onRowSelect(SelectEvent event) {
            super.onRowSelect(event);
            // Runs after the base selection handling, so the code cache is cleared once the new
            // row is already selected.
            super.clearCodeCache();
        }

        protected BaseTableBean[] getInitChildrenBean() {
            // The grid bean is the popup bean's only child.
            return new BaseTableBean[]{FM_POPUP_GRID};
        }
        
    }
    private FM_POPUP_Bean FM_POPUP = new FM_POPUP_Bean();
    
    
    public FM_POPUP_Bean getFM_POPUP(){ return FM_POPUP; }
    
    
    //Bean for table, FM_POPUP_GRID
    public class FM_POPUP_GRID_Bean extends CommonSubTableBean{
        private static final long serialVersionUID = 1L;
        
        @Override
        protected Map    initSelRow(){
            // A new grid row starts with the TABLE_NM of the selected popup row, so a field added
            // under a popup whose TABLE_NM is X begins with X.
            Map m = super.initSelRow();
            m.put("TABLE_NM",  FM_POPUP.selRow.get("TABLE_NM"));
            return m;
        }
        
        protected Map getInitCodeConfig() {
            Map config = new HashMap();
            // Both flag fields share the same sys.yn code list.
            config.put("SORT_YN", "sys.yn");
            config.put("SEARCH_YN", "sys.yn");
            
            return config;            
        }
        
        
        protected String[]    getInitPkKeys(){
            return new String[]{ "FIELD_ID"};
        }
        
        protected DefaultService getService() {
            return service;
        }
        
        protected String    getInitTableNm(){
            return ( "FM_POPUP_GRID") ;
        }
        
        
    }
    private FM_POPUP_GRID_Bean FM_POPUP_GRID = new FM_POPUP_GRID_Bean();
    
    public FM_POPUP_GRID_Bean getFM_POPUP_GRID(){ return FM_POPUP_GRID; }
    
}

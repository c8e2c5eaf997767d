/*
 * View-scoped JSF bean behind the notice board. It holds the injected notice service and a table
 * bean over FM_NOTICE keyed by ID, and the table bean reaches that service through the enclosing
 * view. Grid searches by users who are not super admins carry an IS_USER flag. Selecting a row
 * tells the client whether the row may be edited and raises its hit count, and loading one notice
 * by id raises it too. The top-notice list is fetched on first use and then cached for the life of
 * the view.
 */
package com.evlanor.fm.usernotice;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CommonMainTableBean;
import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.DefaultView;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.util.JSFReq;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.faces.bean.ManagedBean;
import javax.faces.bean.ViewScoped;

import org.primefaces.event.SelectEvent;
import org.springframework.beans.factory.annotation.Autowired;

@ManagedBean
@ViewScoped
public class UserNoticeView extends DefaultView {
    private static final long     serialVersionUID = 1L;
    @Autowired
    transient UserNoticeService   service;

    @Override
    public UserNoticeService getService() {
        return service;
    }

    public void setService(UserNoticeService service) {
        this.service = service;
    }

    @Override
    @PostConstruct
    protected void init() {
        super.init();

    }

    /**
     * Built when the field is initialised, but it only reads the outer service when it makes
     * calls, so injection must finish before any search or selection.
     */
    private FM_NOTICE_Bean          FM_NOTICE                 = new FM_NOTICE_Bean();

    public FM_NOTICE_Bean getFM_NOTICE() {

        return FM_NOTICE;
    }

    public class FM_NOTICE_Bean extends CommonMainTableBean {
        private static final long serialVersionUID = 1l;

        @Override
        protected Map getInitCodeConfig() {
            return new HashMap();
        }

        @Override
        protected String[] getInitPkKeys() {
            return new String[] { "ID" };
        }

        @Override
        protected DefaultService getService() {

            return UserNoticeView.this.service;
        }

        @Override
        protected String getInitTableNm() {
            return "FM_NOTICE";
        }

        @Override
        protected BaseTableBean[] getInitChildrenBean() {

            return new BaseTableBean[] {};
        }


        @Override
        protected boolean isGridGetData() {
            return true;
        }
        @Override
        protected List getGridListFromDB( Map searchParam ) throws Exception {
            // Only super admins search without the IS_USER=Y filter; the flag is written into the
            // caller's searchParam map itself.
            if( ! UserVO.isSuperAdmin() ) {
                searchParam.put("IS_USER", "Y");
            }
            return super.getGridListFromDB(searchParam);
        }

        
        @Override
        protected boolean isClearOnInsertRow() {
            return true;
        }
        @Override
        public void onRowSelect( SelectEvent event ) {
            // The client's "editable" callback is "true" for a super admin or when the row's
            // INS_ID equals the current user's id, and "false" otherwise.
            if( UserVO.isSuperAdmin() || selRow.get("INS_ID").equals(UserVO.getUser().getUserId()) ) {
                JSFReq.addCallBack("editable", "true");
            }else {
                JSFReq.addCallBack("editable", "false");
            }
            // A failed hit update is printed and swallowed so that the selection still reaches
            // super.onRowSelect.
            try {
                UserNoticeView.this.service.increaseHits(selRow);
            }catch( Exception e ) {
                e.printStackTrace();
            }
            super.onRowSelect(event);
        }
        public void setNoticeSelected( int id ) throws Exception {
            // Puts the id into the shared searchParam, so searchOne loads that notice and then
            // counts a hit for it.
            searchParam.put("ID", id);
            searchOne();
        }
        @Override
        public void searchOne() throws Exception {
            // The parent search fills selRow first, and increaseHits needs that row to know which
            // notice to update.
            super.searchOne();
            try {
                UserNoticeView.this.service.increaseHits(selRow);
            }catch( Exception e ) {
                e.printStackTrace();
            }
        }

    }
    private List<Map> topNoticeList;
    public List<Map> getTopNoticeList() throws Exception {
        // A null value means the list is not loaded yet; an empty result is cached as well and is
        // not fetched again.
        if( topNoticeList == null ) {
            topNoticeList = service.getTopNoticeList();
        }
        return topNoticeList;
    }
    public boolean getIsTopNoticeEmpty() throws Exception {
        // True only when the cached list has no rows; this calls the lazy getter and so may run
        // the query.
        if( getTopNoticeList().size() == 0 ) {
            return true;
        }else {
            return false;
        }
    }

}

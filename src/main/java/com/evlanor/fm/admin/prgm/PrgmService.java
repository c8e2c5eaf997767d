/*
 * Extends the plugin table service for programs and their page fragments. Fragment updates, and
 * program writes that carry a TMPL_ID, go through a page helper on the shared DAO. Deletes remove
 * dependent fragment rows before the base delete, and save-as inserts a program and copies
 * fragments from PRGM_ID_OLD. It also streams a generated source zip for a program.
 */
package com.evlanor.fm.admin.prgm;

import com.evlanor.fm.admin.plugin.PluginService;
import com.evlanor.fw.admin.tmpl.GenAllSource;
import com.evlanor.fw.admin.tmpl.PageHelper;

import java.io.OutputStream;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class PrgmService extends PluginService {
    
    protected String getNameSpace() {
        return "com.evlanor.fm.admin.prgm.Prgm";
    }
    
    protected void generate(OutputStream output, String progId) throws Exception{
        GenAllSource gen = new GenAllSource();
        gen.generateToZip(getDAO(), output, progId);
    }
    
    @Override
    protected int updateDBTable(String tableNm, Map selRow) throws Exception {
        // Fragment updates bypass the base update and always report one row. FM_PRGM updates do so
        // only when TMPL_ID is non-empty; otherwise the base update runs.
        if( tableNm.equals("FM_PAGE_FRAG")){
            PageHelper h = new PageHelper(getDAO());
            addCommonParam(selRow);
            h.updateFrag(selRow);
            return 1;
        }else if( tableNm.equals("FM_PRGM") && !StringUtils.isEmpty((String)selRow.get("TMPL_ID"))){
            PageHelper h = new PageHelper(getDAO());
            addCommonParam(selRow);
            h.updatePrgm(selRow);
            return 1;
        }
        return super.updateDBTable(tableNm, selRow);
    }
    
    
    @Override
    protected int deleteDBTable(String tableNm, Map selRow) throws Exception {
        // Children are deleted before the parent. For FM_PRGM, the fragments' form, query and grid
        // rows go first, then the fragments, then the program through the base delete.
        addCommonParam(selRow);
        if( tableNm.equals("FM_PRGM")){
            //delete all fragments of the program
            deleteByQueryKey("delete_FM_PAGE_FRAG_FORM_BY_PRGM_ID", selRow);
            deleteByQueryKey("delete_FM_PAGE_FRAG_QUERY_BY_PRGM_ID", selRow);
            deleteByQueryKey("delete_FM_PAGE_FRAG_GRID_BY_PRGM_ID", selRow);
            deleteByQueryKey("delete_FM_PAGE_FRAG_BY_PRGM_ID", selRow);
            
        }else if( tableNm.equals("FM_PAGE_FRAG")){
            //delete the fragment's form, query and grid rows
            deleteByQueryKey("delete_FM_PAGE_FRAG_FORM_byPageFragId", selRow);
            deleteByQueryKey("delete_FM_PAGE_FRAG_QUERY_byPageFragId", selRow);
            deleteByQueryKey("delete_FM_PAGE_FRAG_GRID_byPageFragId", selRow);
        }
        return super.deleteDBTable(tableNm, selRow);
    }
    
    @Override
    protected int insertDBTable(String tableNm, Map selRow) throws Exception {
        if( tableNm.equals("FM_PRGM")){
            addCommonParam(selRow);
            // The base insert's row count is ignored and 1 is returned. Fragments are added only
            // when TMPL_ID is non-empty.
            super.insertDBTable(tableNm, selRow);
            if(!StringUtils.isEmpty((String)selRow.get("TMPL_ID"))){
                PageHelper h = new PageHelper(getDAO());
                h.insertFrags(selRow);
            }
            return 1;
        }
        return super.insertDBTable(tableNm, selRow);
    }
    
    public void insertSaveAs(Map selRow) throws Exception {
        addCommonParam(selRow);
        super.insertDBTable("FM_PRGM", selRow);
        PageHelper h = new PageHelper(getDAO());
        // Fragments are copied from PRGM_ID_OLD to the PRGM_ID inserted just above, so the insert
        // must come first.
        h.copyFrags(selRow, selRow.get("PRGM_ID_OLD"), selRow.get("PRGM_ID"));
    }
    
}

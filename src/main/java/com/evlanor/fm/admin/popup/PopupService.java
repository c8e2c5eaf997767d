/*
 * Extends the plugin table service for popup definitions. When an FM_POPUP row is inserted, or
 * updated with a different TABLE_NM, a field helper on the same DAO runs its after-insert step. It
 * also streams generated popup source as a zip and rewrites grid field order.
 */
package com.evlanor.fm.admin.popup;

import com.evlanor.fm.admin.plugin.PluginService;
import com.evlanor.fw.admin.tmpl.GenPopupSource;
import com.evlanor.fw.admin.tmpl.PopupFieldHelper;
import com.evlanor.fw.runtime.util.MapUtil;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PopupService extends PluginService {
    
    protected String getNameSpace() {
        return "com.evlanor.fm.admin.popup.Popup";
    }
    
    @Override
    protected int insertDBTable(String table, Map param) throws Exception{
        // The helper runs only for FM_POPUP inserts, and only when exactly one row was written.
        if( table.equals("FM_POPUP")){
            int row = super.insertDBTable(table, param);
            if(row == 1){
                PopupFieldHelper helper = new PopupFieldHelper(getDAO());
                helper.onAfterInsert(param);
            }
            return row;
        }else{
            return super.insertDBTable(table, param);
        }
    }
    
    @Override
    protected int updateDBTable(String table, Map param) throws Exception{
        if("FM_POPUP".equals(table)){
            // The stored row is read before the update so the old TABLE_NM can be compared. For
            // example, changing it from A to B deletes this popup's grid rows and reruns the
            // helper.
            Map oldInfo = selectInfo(table, param);
            if(!MapUtil.isSame(oldInfo.get("TABLE_NM"), param.get("TABLE_NM")) ){
                deleteByQueryKey("delete_FM_POPUP_GRID_byPopupId",param);
                PopupFieldHelper helper = new PopupFieldHelper(getDAO());
                helper.onAfterInsert(param);
            }
        }
        return super.updateDBTable(table, param);
    }
    
    
    public void generate(OutputStream out, String popupId) throws Exception {
        GenPopupSource gen = new GenPopupSource();
        gen.generateToZip(getDAO(), out, popupId);
    }
    
    
    public void updateFieldOrder(Map params, Map[] fieldList)throws Exception{
        // Each field gets ODR equal to its position in fieldList, so the first is 0 and the second
        // is 1. One map is reused, and its FIELD_ID and ODR are overwritten on each pass.
        int idx = 0;
        Map param = new HashMap();
        param.put("POPUP_ID", params.get("POPUP_ID"));
        for(Map m : fieldList){
            param.put("FIELD_ID", m.get("FIELD_ID"));
            param.put("ODR", idx);
            updateDBTable("FM_POPUP_GRID", param);
            idx++;
        }
    }
    
    
}

/*
 * Lazy PrimeFaces data model over BaseDAO statements whose ids are a namespace prefix plus list,
 * listCount and detail. load builds a paging condition from first, pageSize, the sort and
 * searchParam. It then fetches the page and the total count and keeps the page as wrapped data.
 * getRowData keeps one cached row until a different key is asked for.
 */
package com.evlanor.fw.runtime.base;

import com.evlanor.fw.runtime.dao.BaseDAO;
import com.evlanor.fw.runtime.util.NullSkipMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

public class LazyCommonDataModel extends LazyDataModel<Map> {
    Map selectedRow = null;
    @Override
    public Map getRowData(String rowKey) {
        try {
            // The detail query runs only when no row is cached or the requested key differs from
            // the cached row's key, so repeated calls with the same key reuse the row.
            if( selectedRow == null || !rowKey.equals(getRowKey(selectedRow))) selectedRow = service.selectOne( query_ns + "detail", rowKey);
            return selectedRow;
        }catch(Exception e) {
            CommonException.error(e);
            return null;
        }
    }
    @Override
    public Object getRowKey( Map object) {
        if( object == null || object.size() == 0) return null;
        String key = null;
        for( String p : pk ) {
            // Key columns are joined with dots in pk order: with pk {A,B}, A=1 and B=2, the key is
            // "1.2"; a null or empty row has no key.
            if( key == null ) key = object.get(p).toString();
            else key = key + "." + object.get(p);
        }
        return key;
    }
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    BaseDAO service;
    String[] pk;
    String query_ns;
    public LazyCommonDataModel( BaseDAO service, String query_ns, String...pk) {
        this.service = service;
        this.pk = pk;
        this.query_ns = query_ns;
    }

    protected Map getCondition(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {
        Map map = new HashMap();
        map.put("first", first);
        map.put("pageSize", pageSize);

        if (sortField != null) {
            // Any order other than ascending becomes DESC, so field NAME with UNSORTED gives "NAME
            // DESC".
            map.put("orderClause", sortField + " " + (sortOrder == SortOrder.ASCENDING ? "ASC" : "DESC"));
        }
        if (filters != null && filters.size() > 0)  map.put("filters", filters);
        return map;
    }

    public Map searchParam = new NullSkipMap();

    public Map getSearchParam() {
        return searchParam;
    }
    int rowcount;
    private static final long serialVersionUID = 1L;


    @Override
    public List<Map> load(int first, int pageSize, String sortField, SortOrder sortOrder, Map<String, Object> filters) {

        System.out.println("searchParam = " + searchParam );
        // searchParam, not the filters argument, goes into the condition, so only searchParam
        // reaches the statements as filters.
        Map map = getCondition( first, pageSize, sortField, sortOrder, searchParam);
        try {
            List result = service.selectList(query_ns + "list", map );
            setRowCount( ((BigDecimal) service.selectOne(query_ns + "listCount", map).get("count")).intValue() );
            super.setWrappedData(result);
            return result;
        }catch( Exception e ) {
            CommonException.error(e);
            return null;
        }
    }
}

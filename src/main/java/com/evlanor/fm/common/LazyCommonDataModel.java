/*
 * PrimeFaces lazy data model that serves a LazyMainTableBean's grid rows and refetches them
 * through the bean when the table pages, sorts or filters. For a plain re-render, load() reuses
 * the bean's cached gridList. Otherwise it merges the paging, sort and filter values into the
 * bean's searchParam, clears gridList and has the bean fetch again. Rows are identified by their
 * ROW_KEY value.
 */
package com.evlanor.fm.common;

import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.util.JSFReq;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.primefaces.model.LazyDataModel;
import org.primefaces.model.SortOrder;

public class LazyCommonDataModel extends LazyDataModel<Map> {
	@Override
	public  Map getRowData(){
		// Before the first load nothing is wrapped, so null is returned instead of asking the
		// superclass.
		if(getWrappedData()==null)
			return null;
		return super.getRowData();
	}
	Map selectedRow=null;
	
	LazyMainTableBean bean;

	private static final long serialVersionUID = 1L;
	int rowcount;
	
	 @Override
	public  Map getRowData(String rowKey) {
		 try{
			 if(bean.gridList!=null){
				 Iterator iterator = bean.gridList.iterator();
		            while(iterator.hasNext()) {
		                Map row = (Map) iterator.next();
		                // Keys are compared as strings, so an Integer ROW_KEY of 5 matches the row
		                // key "5".
		                if(row.get("ROW_KEY")!=null && rowKey.equals(row.get("ROW_KEY").toString()))
		                    return row;
		            }
			 }
            return null;
		 }catch(Exception e){
			 CommonException.error(e);
		 }
		 return null;
     }
	public LazyCommonDataModel(LazyMainTableBean bean){
		this.bean=bean;
	
	}

	@Override
	public Object getRowKey(Map object) {
		if(object==null)
			return null;
		return object.get("ROW_KEY");
	}

	protected  Map getCondition(int first,int pageSize,String sortField, SortOrder sortOrder,Map<String, Object> filters){
		Map map = new HashMap();
		map.put("first", first);
		map.put("pageSize", pageSize);
		if(sortField!=null)
			map.put("orderClause", sortField+" "+(sortOrder == SortOrder.ASCENDING ? "ASC" : "DESC"));
		if(filters!=null && filters.size()>0)
			map.put("filters", filters);
		return map;
	}
	
	
	private boolean isPaging(){
		return JSFReq.getSourcePrefixParameter("pagination")!=null;
	}
	
	private boolean isSorting(){
		return JSFReq.getSourcePrefixParameter("sorting")!=null;
	}
	
	public List<Map> load(int first, int pageSize, String sortField,
			SortOrder sortOrder, Map<String, Object> filters) {

		// A "first" request parameter overrides the offset PrimeFaces passed in; an unparsable
		// value leaves that offset as it was.
		String firstParam = JSFReq.getSourcePrefixParameter("first");
		if (firstParam !=null) {
			try {
				first = Integer.parseInt(firstParam);
			} catch(Exception e) {}
		}
		
		// The cached list is reused only when the request carries no first offset and is neither
		// paging nor sorting.
		if(bean.gridList!=null && firstParam==null && !isPaging() && !isSorting()){
			setWrappedData(bean.gridList);
			return bean.gridList;
		}

		Map map=getCondition(first,pageSize, sortField, sortOrder, filters);
		try {
			// Keys stay in searchParam across loads, so an orderClause or filters entry from an
			// earlier load remains when a later load does not set it.
			bean.searchParam.putAll(map);
			bean.gridList=null;
			bean.getGridList();
			setWrappedData(bean.gridList);
			// Without result_count, the count comes from the bean, and only when isGridLoad is
			// true. With result_count, it is removed and used only on the first page, so later
			// pages keep the earlier row count.
			if (bean.searchParam.get("result_count") == null) {
				if(bean.isGridLoad)
					setRowCount(bean.getRowCount());
			} else if (first == 0) {
				
				Object cnt = bean.searchParam.remove("result_count");
				setRowCount(getCnt(cnt));			
			}
			
			return bean.gridList;
		} catch (Exception e) {
			CommonException.error(e);
		}
		return null;
	}

	private int getCnt(Object cnt) {
		if(cnt==null)
			return 0;
		if(cnt instanceof Integer)
			return (Integer)cnt;
		if(cnt instanceof BigDecimal)
			return ((BigDecimal) cnt).intValue();
		// Example: BigDecimal 12.7 gives 12, and a Long 42 is parsed from "42". Text that is not
		// an integer throws NumberFormatException.
		return Integer.parseInt(cnt.toString());
	}
}

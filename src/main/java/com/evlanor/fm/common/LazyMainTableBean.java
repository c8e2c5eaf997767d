/*
 * Backs a table view with a LazyCommonDataModel that is created on first request, and keeps that
 * model's row count in step when a new row is put into the in-memory grid list.
 */
package com.evlanor.fm.common;

import java.util.ArrayList;
import java.util.Map;

public abstract class LazyMainTableBean extends CommonMainTableBean{
	LazyCommonDataModel lazyModel;
	public LazyCommonDataModel getLazyGridList() {
		if(lazyModel==null)
			lazyModel = new LazyCommonDataModel(this);
		return lazyModel;
	}

	public int getRowCount() throws Exception {
		return getService().selectListCount(getTableNm(), searchParam);
	}

	@Override
	protected void insertRowInGridList(Map newSelRow) {
		
	       if(gridList==null) 
		       gridList = new ArrayList<Map>();
	       if(gridList.size()==0){
	    	   lazyModel.setRowCount(1);
	    	   gridList.add(newSelRow);
	       } else if(lazyModel.getRowCount()<=gridList.size()){
	    	   gridList.add(0,newSelRow);
	    	   lazyModel.setRowCount(gridList.size());
	       } else {
	    	   gridList.add(0,newSelRow);
	       }
	       selRow = newSelRow;
	    }

}

/*
 * Tree form of the common table bean. The grid rows are built into a TreeMap, keyed by the first
 * primary-key field and linked through the parent id field, and the map's root feeds the tree
 * view. Child rows take the selected row's key as their parent. After a save, an inserted row is
 * added to the tree and its ancestors are expanded. Selecting a node copies its key fields into
 * each child bean's search parameters and reloads that bean.
 */
package com.evlanor.fm.common;

import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.util.DefaultTreeMapNode;
import com.evlanor.fw.runtime.util.MapUtil;
import com.evlanor.fw.runtime.util.TreeMap;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;

/**
 * 트리구조용 Bean
 */
public abstract class TreeMainTableBean extends CommonMainTableBean {
    /**
     * Built from the grid list on demand; initValue resets it to null so that the next getTreeList
     * rebuilds it.
     */
    public TreeMap treeMap;
    Map oldSelMap;

	/**
	 * 상위 ID
	 */
	protected abstract String getParId();

	protected abstract Object getRootStr(); 
    
    protected boolean isReloadAfterSave(){
    	return false;
    }
    
    @Override
    protected void onBeforeSave(Map selRow) throws Exception {
    	super.onBeforeSave(selRow);
    	// A copy of the row as it stood before the save.
    	oldSelMap = new HashMap();
    	oldSelMap.putAll(selRow);
    }
    
    @Override
    protected void onAfterSave(boolean isInsert, Map selRow) {
    	// The base after-save step runs only when isReloadAfterSave returns true, and this class
    	// returns false.
    	if(isReloadAfterSave())
    		super.onAfterSave(isInsert, selRow);
    	
    	if(selRow!=null){
    		expandNode(selRow);   
    		// A HashMap row is added to the tree map as it is; any other row is cast to TreeNode
    		// and its data is added. A failure while filling code names is printed and not
    		// rethrown.
    		if(isInsert){
    			if(selRow instanceof HashMap)
    				selRow = treeMap.add(selRow);
    			else
    				selRow = treeMap.add((Map)((TreeNode)selRow).getData());
    		}
        	try {
    			addCodeName(getCodeConfig(), selRow);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Walks up through the parents, expanding each one found in the tree map, and stops at the
     * root value or at a parent missing from the map.
     */
    private void expandNode(Map nodeData){
    	Object p = nodeData.get(getParId());
    	if(p!=null && !p.equals(getRootStr())){
    		TreeNode n = treeMap.get(p);
    		if(n!=null){
    			n.setExpanded(true);
    			expandNode((Map)n.getData());
    		}
    	}
    }
    
    @Override
     protected boolean isGridGetData(){
    	 return true;
    }
    
    public TreeNode getTreeList() throws Exception {
    	if(treeMap==null || this.gridList==null){

    		treeMap = TreeMap.convertForSearch(getPkKeys()[0], getParId(), getRootStr(), getGridList());
    	}
    	if(treeMap!=null)
    		return treeMap.getRoot();
    	else
    		return null;
	}
    
 	/**
 	 * Transaction Event 처리용
 	 */
    protected void onInsertChild(Map newSelRow){
    	
    }
    
    public void insertChild() throws Exception{

        try{
	           Map newSelRow = initSelRow();
	           // The child points at the selected row's first key field and copies its title into
	           // the parent id field name plus "_NM"; e.g. "UP_ID" gives "UP_ID_NM".
	           newSelRow.put(getParId(), selRow.get(getPkKeys()[0]));
	           
	           newSelRow.put(getParId()+"_NM", selRow.get(getTitleField()));
	           setNewRowKey(newSelRow);
	           insertRowInGridList(newSelRow);
	           
	           onInsertChild(newSelRow);
	           selRow = newSelRow; 

        }catch(Exception e){
			CommonException.error(e);
        }
    }
    
    public void insertRoot() throws Exception{
    	try{
            // a tree node, as the tree's selection (selRow) must be one
            Map newSelRow = new DefaultTreeMapNode(new HashMap());
            // getRootStr must return a BigDecimal here, and its integer value is stored as text.
            // Unlike insertChild, this row is also registered with iduHelper as an insert.
            newSelRow.put(getParId(), String.valueOf(((BigDecimal)getRootStr()).intValue()));
            setNewRowKey(newSelRow);
            iduHelper.addInsert(newSelRow);
            insertRowInGridList(newSelRow); 
 	       }catch(Exception e){
 			CommonException.error(e);
	    }
    }    
    protected abstract String getTitleField();

    public void onRowSelect(NodeSelectEvent event) {
    	//Child 타입의 Bean에가서 selRow의 pk컬럼으로 Where조건건 추가    	
    	if(getChildrenBean()==null)
    		return;
    		
    	for (BaseTableBean child : getChildrenBean()) {
   
    		// Only the key fields named by getPkKeys are copied, so each child bean's search is
    		// narrowed to the selected node.
    		MapUtil.copy(selRow, child.searchParam, getPkKeys());
    		child.reload(null);
    	}
    }
    
    public void clearRowSelect() {
    	reload();
    }
    @Override
    protected void initValue(boolean isCreate,boolean isAllClear) {
    	super.initValue(isCreate,isAllClear);
    	treeMap=null;
    }
    @Override
    protected Map initSelRow(){
		DefaultTreeMapNode selRow = new DefaultTreeMapNode(new HashMap());
		// Each new row starts under the root value and is flagged "I" in its IDU field.
		selRow.put(getParId(),getRootStr());
		selRow.put("IDU", "I");
    	return selRow;
    }
}

/*
 * Builds a PrimeFaces tree from MyBatis result rows, each a Map with an id column and a parent-id
 * column named at construction. handleResult runs once per row: it wraps the row in a
 * DefaultTreeMapNode indexed by id and records the id in a parent-to-children list, filing rows
 * that have no parent under rootStr. After all rows have arrived, getTreeNodeMap walks those lists
 * down from rootStr, linking the nodes, and returns them as a TreeMap.
 */
package com.evlanor.fw.runtime.dao;

import com.evlanor.fw.runtime.util.DefaultTreeMapNode;
import com.evlanor.fw.runtime.util.TreeMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.ResultContext;
import org.apache.ibatis.session.ResultHandler;
import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

public class TreeMapResultHandler implements ResultHandler {
	String id;
	String parId;
	TreeNode root;
	Map result = null;
	Map<String, List> parentMap = null;
	String dbRootStr = null;
	String rootStr = null;
	public TreeMapResultHandler(String id, String parId, String dbRootStr) {
		this.id = id;
		this.parId = parId;
		result = new LinkedHashMap();
		parentMap = new HashMap();
		this.dbRootStr = dbRootStr;
		if (dbRootStr == null)
			rootStr = "";
		else
			rootStr = dbRootStr;
		// Root node with empty data; rows filed under rootStr hang directly below it.
		root = new DefaultTreeNode(new HashMap(),null);
	}

	private void addChild(Map m){
		String parent = (String) m.get(parId);
		List child = parentMap.get(parent);
		if(child==null){
			child = new ArrayList();
			parentMap.put(parent, child);
		}
		child.add(m.get(id));
	}
	
	@Override
	public void handleResult(ResultContext context) {
		Map map = (Map) context.getResultObject();
		String parent =  (String) map.get(parId);
		if(parent ==   null){
			parent = rootStr;
			// Writes rootStr into the row itself so that addChild files it under the root key.
			map.put(parId,rootStr);
		}
		
		result.put(map.get(id),new DefaultTreeMapNode(map));
		addChild(map);
	}

	/**
	 * Parent and child ids are cast to String, so the id column must hold strings.
	 */
	private void setParent(String parent){
		List<String> list = parentMap.get(parent);
		TreeNode parentNode = root;
		if(!parent.equals(rootStr)){
			parentNode = (TreeNode) result.get(parent);
		}
		if(list!=null){
			for(String s: list){
				((TreeNode)result.get(s)).setParent(parentNode);
				parentNode.getChildren().add(((TreeNode)result.get(s)));//should bidrectional
				setParent(s);
			}
		}
		
	}
	public TreeMap getTreeNodeMap() {
		setParent(rootStr);
		return new TreeMap(root, result, id, parId);

	}

}

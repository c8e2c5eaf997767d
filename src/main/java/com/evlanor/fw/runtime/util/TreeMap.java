/*
 * Holds a PrimeFaces tree together with an index from id value to node, so rows can be found by id
 * and their row maps read. convert and convertForSearch build both from a list of row maps. add
 * and remove change the tree and the index together, finding the parent through the parent-id
 * column.
 */
package com.evlanor.fw.runtime.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.primefaces.model.TreeNode;

public class TreeMap  implements Serializable {
	
	  private static final long serialVersionUID = 1L;

	String id;
	String parId;
	TreeNode root;
    Map<Object, TreeNode> map;

    public TreeMap(TreeNode root, Map map, String id, String parId) {
    	this.root = root;
    	this.map = map;
    	this.id = id;
    	this.parId = parId;
	}
    
	public TreeNode getRoot() {
		return root;
	}
	public void setRoot(TreeNode root) {
		this.root = root;
	}
	public DefaultTreeMapNode get(Object id){
		return (DefaultTreeMapNode) map.get(id);
	}
	public Map getData(Object id){
		if (map.get(id)==null) return null; 
		else return (Map) map.get(id).getData();
	}
  
    public int size(){
    	return map.size();
    }
    public DefaultTreeMapNode add(Map e){
    	return add(-1,e);
    }
	/**
	 * Pass one indexes every row by id; pass two adds each row under its parent's node. A row
	 * whose parent is not indexed is printed and left unattached. The root is the node whose id
	 * equals rootStr, or null if there is none.
	 */
	public static TreeMap convert(String id, String parId, Object rootStr, List<Map> list) {
		Map<Object, TreeNode> resultMap = new HashMap<Object, TreeNode>();
		if (list == null)
			return null;
		for (Map m : list) {
			resultMap.put(m.get(id), new DefaultTreeMapNode(m));
		}
		for (Map m : list) {
			TreeNode node = resultMap.get(m.get(parId));
			if (node == null) {
				System.out.println(m.get(parId) + " not found");
				continue;
			}
			node.getChildren().add(resultMap.get(m.get(id)));
		}
		return new TreeMap(resultMap.get(rootStr), resultMap, id, parId);
	}
	/**
	 * Adds an empty placeholder root when no row has id rootStr. Rows whose parent is missing then
	 * go under the root instead of being dropped, so rootStr must not be null.
	 */
	public static TreeMap convertForSearch(String id, String parId, Object rootStr, List<Map> list) {
		Map<Object, TreeNode> resultMap = new HashMap<Object, TreeNode>();
		if (list == null)
			return null;
		for (Map m : list) {
			resultMap.put(m.get(id), new DefaultTreeMapNode(m));
		}
		if(resultMap.get(rootStr)==null){
			resultMap.put(rootStr, new DefaultTreeMapNode(new HashMap()));
		}
		for (Map m : list) {
			TreeNode node = resultMap.get(m.get(parId));
			if (node == null && !rootStr.equals(m.get(id))) {
					node = resultMap.get(rootStr);
			}
			if (node != null) {
				node.getChildren().add(resultMap.get(m.get(id)));
			}
		}
		return new TreeMap(resultMap.get(rootStr), resultMap, id, parId);
	}
    /**
     * Returns null and changes nothing when the parent is not indexed. An index of -1 appends; any
     * other index inserts at that position.
     */
    public DefaultTreeMapNode add(int index, Map element) {
		Object parObj = element.get(parId);
		TreeNode node = map.get(parObj);
		if(node != null){
			DefaultTreeMapNode n = new DefaultTreeMapNode(element);
			if(index >= 0)
				node.getChildren().add(index,n);
			else			
				node.getChildren().add(n);
			
			map.put(element.get(id), n);
			return n;
		}else
			return null;
	}
	/**
	 * Unlinks the node from its parent and the index; its descendants stay in the index.
	 */
	public void remove(Map selRow){
		TreeNode node = map.get(selRow.get(parId));
		if(node != null)
			node.getChildren().remove(map.get(selRow.get(id)));
		map.remove(selRow.get(id));
	}
}

/*
 * Lets a PrimeFaces tree node stand in for the row Map it carries. Every Map method casts
 * getData() to Map and forwards the call, so reads and writes act on that row map. The data given
 * to the constructor must be a Map, or each call throws ClassCastException.
 */
package com.evlanor.fw.runtime.util;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.primefaces.model.DefaultTreeNode;

/**
 * TreeNode represents a node in a {@link TreeMap}.
 */
public class DefaultTreeMapNode extends DefaultTreeNode implements Map {

    /**
     * Stores the map as node data with no parent; callers attach the node to a tree afterwards.
     */
    public DefaultTreeMapNode(Map map) {
		super(map);
	}

	@Override
	public void clear() {
		 ((Map)super.getData()).clear();
		
	}

	@Override
	public boolean containsKey(Object key) {
		return ((Map)super.getData()).containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return ((Map)super.getData()).containsValue(value);
	}

	@Override
	public Set entrySet() {
		return ((Map)super.getData()).entrySet();
	}

	@Override
	public Object get(Object key) {
		return ((Map)super.getData()).get(key);
	}

	@Override
	public boolean isEmpty() {
		return ((Map)super.getData()).isEmpty();
	}

	@Override
	public Set keySet() {
		return ((Map)super.getData()).keySet();
	}

	@Override
	public Object put(Object key, Object value) {
		return ((Map)super.getData()).put(key, value);
	}

	@Override
	public void putAll(Map m) {
		((Map)super.getData()).putAll(m);
		
	}

	@Override
	public Object remove(Object key) {
		return ((Map)super.getData()).remove(key);
	}

	@Override
	public int size() {
		 return ((Map)super.getData()).size();
	}

	@Override
	public Collection values() {
		return ((Map)super.getData()).values();
	}
    
}

/*
 * Wraps a TreeNodeMap row as a PrimeFaces submenu, copying label, rendered flag, id and icon in
 * the constructor, while its getters, rendered state and toString read the map on each call.
 */
package com.evlanor.fm.common.vo;

import org.primefaces.model.menu.DefaultSubMenu;

public class SubMenuVO extends DefaultSubMenu {

	private static final long serialVersionUID = 1L;

	private TreeNodeMap treeNodeMap;
	private boolean isSelected;

	public SubMenuVO() {
		// Backs the submenu with a new empty map so the map-backed getters have something to read.
		this(new TreeNodeMap());
	}

	public SubMenuVO(TreeNodeMap treeNodeMap) {
		this.treeNodeMap = treeNodeMap;
		setLabel(treeNodeMap.getMenuNm());
		setRendered(treeNodeMap.isRendered());
		setId(treeNodeMap.getMenuId() + "");

		String icon = (treeNodeMap.getIcon() == null ? "" : treeNodeMap.getIcon());
		if (!icon.contains("menu_id_")) {
			icon += " menu_id_" + treeNodeMap.getMenuId();
			setIcon(icon);
		}
		// Goes through the overridden setter, so the icon string lands in the map's "StyleClass"
		// entry; setIcon above is only called when the menu_id_ class had to be added.
		setStyleClass(icon);
	}

	// //////////////////////////////
	//
	// Accessor
	//
	// //////////////////////////////
	public int getMenuId() {
		return treeNodeMap.getMenuId();
	}

	public String getMenuNm() {
		return treeNodeMap.getMenuNm();
	}

	public String getMenuNmEn() {
		return treeNodeMap.getMenuNm();
	}

	public int getParentId() {
		return treeNodeMap.getParentId();
	}

	public int getMenuOrder() {
		return treeNodeMap.getMenuOrder();
	}

	@Override
	public boolean isRendered() {
		return treeNodeMap.isRendered();
	}

	public String getLabel() {
		return treeNodeMap.getLabel();
	}

	@Override
	public String toString() {
		return treeNodeMap.toString();
	}

	public String getStyleClass() {
		return treeNodeMap.getStyleClass();
	}

	public void setStyleClass(String styleClass) {
		treeNodeMap.put("StyleClass", styleClass);
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public boolean isSelected() {
		return isSelected;
	}
}

/*
 * Wraps a TreeNodeMap row as a PrimeFaces menu item. The constructor copies the name, rendered
 * flag, program path, id and icon into the inherited item fields once, while the getters below
 * read the map on every call. Because the map is held by reference, later changes to it show
 * through getters such as getValue and getStyleClass, but not through href or id. The no-argument
 * constructor leaves the map null, so any map-backed getter on such an instance throws a
 * NullPointerException.
 */
package com.evlanor.fm.common.vo;

import org.primefaces.model.menu.DefaultMenuItem;

public class MenuVO extends DefaultMenuItem {

	private static final long serialVersionUID = 1L;

	private TreeNodeMap treeNodeMap;
	/**
	 * Selection flag held on this object only, not in the map.
	 */
	private boolean isSelected;

	public MenuVO() {
		super();
	}

	public MenuVO(TreeNodeMap treeNodeMap) {
		this.treeNodeMap = treeNodeMap;
		// getValue is overridden to read treeNodeMap.getValue() on every call, so it ignores the
		// value set here.
		setValue(getMenuNm());
		setRendered(treeNodeMap.isRendered());
		setHref(treeNodeMap.getPrgmPath());
		setAjax(false);
		setId(treeNodeMap.getMenuId() + "");

		// A null icon counts as empty. The "menu_id_<id>" class is appended only when absent, e.g.
		// icon "x" with id 12 becomes "x menu_id_12".
		String icon = (treeNodeMap.getIcon() == null ? "" : treeNodeMap.getIcon());
		if (!icon.contains("menu_id_")) {
			icon += " menu_id_" + treeNodeMap.getMenuId();
		}
		setIcon(icon);
	}

	// //////////////////////////////
	//
	// Accessor
	//
	// //////////////////////////////
	public int getMenuId() {
		return treeNodeMap.getMenuId();
	}

	public int getPrgmId() {
		return treeNodeMap.getPrgmId();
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

	public String getPrgmPath() {
		return treeNodeMap.getPrgmPath();
	}

	public boolean isPopup() {
		return treeNodeMap.isPopup();
	}

	public String getPageId() {
		return treeNodeMap.getPageId();
	}

	public boolean isEnabled() {
		return treeNodeMap.isEnabled();
	}

	public String getPkgNm() {
		return treeNodeMap.getPkgNm();
	}

	public boolean isMobile() {
		return treeNodeMap.isMobile();
	}

	public boolean isCommon() {
		return treeNodeMap.isCommon();
	}

	public String getManualPath() {
		return treeNodeMap.getManualPath();
	}

	public boolean isInternalOnly() {
		return treeNodeMap.isInternalOnly();
	}

	@Override
	public String getValue() {
		return treeNodeMap.getValue();
	}

	/**
	 * Fixed at false, whatever setAjax received.
	 */
	public boolean isAjax() {
		return false;
	}

	/**
	 * Popup entries target "_blank", a new browser window; all others target "_self".
	 */
	public String getTarget() {
		return (isPopup() ? "_blank" : "_self");
	}

	public String getStyleClass() {
		return treeNodeMap.getStyleClass();
	}

	/**
	 * Writes the map's "StyleClass" entry instead of the inherited field, so the value is read
	 * back through treeNodeMap.getStyleClass.
	 */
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

/*
 * A menu node that is itself the row's column map, with typed getters over those columns and a
 * list of child nodes. Numeric columns go through NumberUtil, flags compare against "Y", and the
 * menu name is chosen per language, by default the current user's. add keeps the children sorted
 * by MENU_ORDER with one entry per menu ID, and deepCopy copies the whole subtree.
 */
package com.evlanor.fm.common.vo;

import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fw.runtime.util.NumberUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 메뉴 한 노드 (FM_MENU + FM_PRGM 한 행)와 그 하위 노드들.
 */
public class TreeNodeMap extends HashMap {
	private static final long serialVersionUID = 1L;

	/**
	 * Children are not map entries, so copying only the map loses them; deepCopy copies them
	 * separately.
	 */
	private List<TreeNodeMap> elements = new ArrayList<TreeNodeMap>();

	public TreeNodeMap() {
	}

	public TreeNodeMap(Map row) {
		super(row);
	}

	private String getStr(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	private boolean isY(String key) {
		return "Y".equals(get(key));
	}

	public int getMenuId() {
		return NumberUtil.getInt(get("ID"));
	}

	public int getParentId() {
		return NumberUtil.getInt(get("PARENT_ID"));
	}

	public int getMenuOrder() {
		return NumberUtil.getInt(get("MENU_ORDER"));
	}

	public int getPrgmId() {
		return NumberUtil.getInt(get("PRGM_ID"));
	}

	public String getMenuNm() {
		return getMenuNm(FMSecurityContextHelper.getLang());
	}

	/** MENU_NM_<LANG> 컬럼이 있으면 그 값, 없으면 MENU_NM */
	public String getMenuNm(String lang) {
		// Example: lang "ko" reads MENU_NM_KO, and if that value is absent or null, MENU_NM is
		// used.
		String nm = lang == null ? null : getStr("MENU_NM_" + lang.toUpperCase());
		return nm != null ? nm : getStr("MENU_NM");
	}

	public String getLabel() {
		return getMenuNm();
	}

	public String getValue() {
		return getMenuNm();
	}

	public String getPrgmPath() {
		return getStr("PRGM_PATH");
	}

	public String getPkgNm() {
		return getStr("PKG_NM");
	}

	public String getPageId() {
		return getStr("PAGE_ID");
	}

	public String getManualPath() {
		return getStr("MANUAL_PATH");
	}

	public String getIcon() {
		return getStr("ICON");
	}

	public String getStyleClass() {
		// The key is "StyleClass" in exactly this case, unlike the upper-case column keys.
		return getStr("StyleClass");
	}

	public boolean isPopup() {
		return isY("POPUP_YN");
	}

	public boolean isMobile() {
		return isY("MOBILE_YN");
	}

	public boolean isCommon() {
		return isY("COMMON_YN");
	}

	public boolean isInternalOnly() {
		return isY("INTERNAL_ONLY");
	}

	public boolean isRendered() {
		// Any value other than "N", including a missing USE_YN, counts as shown.
		return !"N".equals(get("USE_YN"));
	}

	public boolean isEnabled() {
		return isRendered();
	}

	public List<TreeNodeMap> getElements() {
		return elements;
	}

	/** 하위 노드를 메뉴 순서대로 넣는다. 같은 메뉴 ID가 있으면 바꾼다. */
	public void add(TreeNodeMap child) {
		// A child with the same ID is replaced in place and keeps its position, even if its
		// MENU_ORDER has changed.
		for (int i = 0; i < elements.size(); i++) {
			if (elements.get(i).getMenuId() == child.getMenuId()) {
				elements.set(i, child);
				return;
			}
		}
		int i = 0;
		while (i < elements.size() && elements.get(i).getMenuOrder() <= child.getMenuOrder()) i++;
		elements.add(i, child);
	}

	/** 하위 노드가 있는 (폴더) 노드 */
	public boolean isSubNode() {
		return !elements.isEmpty();
	}

	public TreeNodeMap deepCopy() throws CloneNotSupportedException {
		// Copies this node's entries, whose values stay shared. The loop then copies each child
		// recursively, so the copy gets its own child list.
		TreeNodeMap copy = new TreeNodeMap(this);
		for (TreeNodeMap e : elements) copy.elements.add(e.deepCopy());
		return copy;
	}
}

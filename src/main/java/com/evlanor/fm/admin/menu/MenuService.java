/*
 * Moves menu rows within the FM_MENU tree by rewriting PARENT_ID and MENU_ORDER. The public
 * reorder maps a drop location to an operation. Location 1 places the item before the target and 2
 * after it, both through the private reorder that renumbers the target's siblings. Location 3
 * makes the target the new parent through chgParent. Any other location changes nothing and
 * returns 0.
 */
package com.evlanor.fm.admin.menu;

import com.evlanor.fm.admin.plugin.PluginService;
import com.evlanor.fw.runtime.util.NumberUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MenuService extends PluginService 
{	
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.menu.Menu";
	}
	
	public int reorder(BigDecimal id, BigDecimal targetId, int location) throws Exception{
		switch(location){
			case 1:
				return reorder(id, targetId, true);
			case 2:
				return reorder(id,targetId,false);
			case 3:
				return chgParent(id,targetId);
		}
		return 0;
	}

	private int chgParent(BigDecimal id, BigDecimal parentId) throws Exception{

		if(id.equals(parentId)){
			throw new Exception("부모와 내가 일치할 수 없습니다.");
		}
		Map parentMap = new HashMap();
		parentMap.put("ID", parentId);
		Map parentInfo = super.<Map>selectInfo("FM_MENU",parentMap);
		if(parentInfo==null)
			throw new Exception(parentId + " not found");

		// If the new parent is currently a direct child of the moving item, that child first takes
		// over the item's PARENT_ID and MENU_ORDER, so the two do not end up as each other's
		// parent; PRGM_ID is dropped from the map before the update.
		if(id.equals(parentInfo.get("PARENT_ID"))){
			Map param = new HashMap();
			param.put("ID", id);
			Map myInfo = super.<Map>selectInfo("FM_MENU",param);
			parentInfo.put("PARENT_ID",  myInfo.get("PARENT_ID"));
			parentInfo.put("MENU_ORDER", myInfo.get("MENU_ORDER"));
			parentInfo.remove("PRGM_ID");
			this.updateDBTable("FM_MENU", parentInfo);
		}

		// 자식중 최종 odr를 구한다.
		Map lastChild = this.getDAO().getSqlSession().selectOne("selectLastOdr", parentInfo);
		// Stays -1 when the parent has no children, so the moved item then gets MENU_ORDER 0.
		int lastOdr = -1;
		if(lastChild!=null){
			lastOdr = NumberUtil.getInt(lastChild.get("MENU_ORDER"));
		}

		Map param = new HashMap();
		param.put("ID", id);
		param.put("PARENT_ID", parentId);
		param.put("MENU_ORDER", lastOdr+1);
		return this.updateDBTable("FM_MENU",param);
	}

	private int reorder(BigDecimal id, BigDecimal targetId, boolean isBefore) throws Exception{

		Map update_param = new HashMap();
		update_param.put("ID", id);

		Map param = new HashMap();
		param.put("ID", targetId);
		List<Map> sibling = this.<Map>selectListByQueryKey("selectSibling",param);

		// Siblings are renumbered from 0 in query order, skipping the moved item. With siblings A,
		// T, B and target T, isBefore true gives A=0, T=2, B=3 and the moved item 1; isBefore
		// false gives A=0, T=1, B=3 and the moved item 2.
		int idx = 0;
		int myIdx = 0;
		for(Map m : sibling){
			if(id.equals(m.get("ID"))){
				continue;
			}
			if(targetId.equals(m.get("ID"))){
				if(isBefore){
					myIdx = idx;
					idx++;
					m.put("MENU_ORDER", idx);
				}else{
					m.put("MENU_ORDER", idx);
					idx++;
					myIdx = idx;
				}

				// The moved item adopts the target's parent, so dropping before or after a node
				// can move it into another branch.
				update_param.put("PARENT_ID", m.get("PARENT_ID"));
			}else{
				m.put("MENU_ORDER", idx);
			}
			idx++;
			this.updateDBTable("FM_MENU",m);
		}

		// If the target is absent from the sibling list, myIdx stays 0 and PARENT_ID is never put
		// into update_param.
		update_param.put("MENU_ORDER", myIdx);
		return this.updateDBTable("FM_MENU",update_param);
	}
}

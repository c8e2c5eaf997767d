package com.evlanor.fm.common;

import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fw.runtime.dao.TreeMapResultHandler;
import com.evlanor.fw.runtime.util.QueryKeyHelper;
import com.evlanor.fw.runtime.util.TableIDUInfo;
import com.evlanor.fw.runtime.util.TreeMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * DAO 기본 선언 Service<br>
 * Service 선언시 기본적으로 DefaultService를 extends 하면 된다.
 *
 */
public abstract class DefaultService extends BaseService {

	private static final long serialVersionUID = 1L;
	
	@Autowired
	transient
	CodeHandler codeHandler;
	
	/**
	 * Per-instance cache keyed by the full group name, holding only results fetched with an empty
	 * param.
	 */
	Map codeCache = new HashMap();

	protected abstract String getNameSpace() ; 

	public Map getCode(String grp) throws Exception 
	{
		return getCode(grp, new HashMap());
	}

	public void clearCodeCache(String k){
		codeCache.remove(k);
	}

	public TreeMap selectTreeList(String tableNm, Map param, String id, String parId ) throws Exception {
		addCommonParam(param);
		// The query key is namespace + ".list_" + tableNm, e.g. "ns" and "menu" give
		// "ns.list_menu".
		return getTreeNodeMap(String.format("%s.%s%s", getNameSpace(), "list_", tableNm), param, id, parId, null);
	}
	
	public void clearCodeCache(Map config){
		Collection<String> keys = config.values();
		for (String k : keys) {
			// Only values beginning with "db." can be cache keys; other values are skipped.
			if (k.startsWith("db.")){
				codeCache.remove(k);
			}
		}
	}

	public Map getCodeFromDB(String grp, Map param) throws Exception 
	{
		// The query id is the text after the last dot: "db.actType" gives "actType"; with no dot
		// the whole string is used.
		int pos = grp.lastIndexOf(".");

		return getListMap(grp.substring(pos + 1), param);

	}
	
	/** 
	 * code정보를 Select 한다.<br>
	 * "db."로 시작하면 DB에서 조회하고, param이 비어 있으면 결과를 캐시한다.<br>
	 * 그 외에는 codeHandler에서 현재 언어의 코드를 가져온다.<br>
	 * <br>
	 * ex) <br>
	 *  1. getCode("db.actType", new HashMap());<br>
	 * @return code Map
	 * @throws Exception
	 */
	public Map getCode(String grp, Map param) throws Exception {
		if (grp.startsWith("db.")){
			int pos = grp.lastIndexOf(".");
			
			// A non-empty param bypasses the cache: nothing is read from it or stored in it.
			if (param.size() > 0 )
				return getListMap(grp.substring(pos + 1), param);
			
			Map result = (Map)codeCache.get(grp);
			if (result == null){
				result = getListMap(grp.substring(pos + 1), param);

				codeCache.put(grp, result);
			}
			return result;
		}else{
				return getCodeList(grp, getLang());
		}
	}
	
	public String getLang(){
		return FMSecurityContextHelper.getLang();
	}

	protected Map getCodeList(String grp, String langKnd ) {
		return codeHandler.getCodeList(grp, langKnd );
	}
	
	protected void addPK4Procedure(Map selRow, String rowKey[]){
		// Runs only when the insert left a "__PK__" array; its entries are copied to the rowKey
		// names in order, so it needs at least rowKey.length entries.
		if (selRow.get("__PK__") == null || "".equals(selRow.get("__PK__"))){
			return ;
		}
		
		String returns[] = (String[])selRow.get("__PK__");
		for (int i = 0; i < rowKey.length; i++) {
			selRow.put(rowKey[i], returns[i]);		
		}
	}

	/**
	 * Insert 단일 Table 처리<br>
	 * <br>
	 * @param tableNm
	 * @throws Exception
	 * @return insert된 row 수
	 */
	public int insert(String tableNm, String rowKey[], Map selRow,  BaseTableBean...children) throws Exception {
		addCommonParam(selRow);

		int row = insertDBTable(tableNm, selRow);

		// Must run before the children so copyParentPK sees the keys the insert produced.
		addPK4Procedure(selRow, rowKey);

		if (children != null)
		for (BaseTableBean c: children) {
			insertMulti(c);
		}
		
		return row;
	}


	/**
	 * Update 단일 Table 처리<br>
	 * @param tableNm
	 * @param rowKey
	 * @param selRow
	 * @param children
	 * @throws Exception
	 */
	public int update(String tableNm, String rowKey[], Map selRow,  BaseTableBean...children) throws Exception {
		return update(true, tableNm, rowKey, selRow, children);
	}


	/**
	 * 하위 Bean의 update 대상 행에 부모의 PK를 복사하여 insert 한다.<br>
	 * @param me
	 * @throws Exception
	 */
	protected void insertMulti(BaseTableBean me ) throws Exception {
		TableIDUInfo iduInfo = me.iduHelper;
		
		// A new parent inserts only the update rows of a child; delete marks are not applied.
		Set<Map> rows = iduInfo.getUpdateRows();
		if (rows == null) return ;
		for (Map r : rows) {
			me.copyParentPK(r);
			
			/** 하위 son이 있는 경우 */
			if (me instanceof CommonMainTableBean){
				insert(me.getTableNm(), 
						me.getPkKeys(), 
						r, 
						((CommonMainTableBean)me).getChildrenBean());
			}else{ // 최하위인경우
				me.getService().insertDBTable(me.getTableNm(), r);	
			}
						
		}

	}

	
	/**
	 * 하위 Bean의 update 대상 행을 insert/update 하고, delete 대상 행을 삭제한다.<br>
	 * @param me
	 * @return 처리된 행 수
	 * @throws Exception
	 * @see insertMulti
	 */
	public int updateMulti(BaseTableBean me ) throws Exception {
		int count = 0;
		TableIDUInfo iduInfo = me.iduHelper;
		
		Set<Map> rows = iduInfo.getUpdateRows();
		if (rows != null && rows.size() > 0 ) {
			for (Map r : rows) {
				me.copyParentPK(r);

				/** 하위 son이 있는 경우 */
				if (iduInfo.isInsert(r)){
					if (me instanceof CommonMainTableBean){
						insert(me.getTableNm(), 
								me.getPkKeys(), 
								r, 
								((CommonMainTableBean)me).getChildrenBean());
					}else{// 최하위인경우
						me.getService().insertDBTable(me.getTableNm(), r);	
					}
				}else{
					if (me instanceof CommonMainTableBean){
						update(true, me.getTableNm(), me.getPkKeys(), r, ((CommonMainTableBean)me).getChildrenBean());
					}else{ // 최하위인경우
						/** 
						 * update된 행이 없으면 insert 한다.
						 */
						int row = me.getService().updateDBTable(me.getTableNm(), r);
						// A leaf row whose update matched nothing is inserted instead.
						if (row == 0)
							me.getService().insertDBTable(me.getTableNm(), r);
					}				
				}
				count++;
			}
		}
		// Deletes run after inserts and updates, with the parent key copied into each row first.
		rows = iduInfo.getDeleteRows();
		if (rows == null || rows.size() <= 0 ) return count;
		
		
		for (Map r : rows) {
			me.copyParentPK(r);
			me.getService().deleteDBTable(me.getTableNm(),  r);
			count++;
		}
		return count;
	}

	public TreeMap getTreeNodeMap(String queryKey, Map param, String id, String parId,	String rootStr) throws Exception {

		TreeMapResultHandler resultHandler = new TreeMapResultHandler(id, parId, rootStr);

		getDAO().getSqlSession().select(QueryKeyHelper.queryKeyCheckByDB(getDAO(), queryKey), param, resultHandler);

        return resultHandler.getTreeNodeMap();
	}

	
	/**
	 * children을 먼저 처리하고, isMeUpdate가 true이면 자기 자신의 Table도 update 한다.<br>
	 * isMeUpdate가 false이면 1을 반환한다.<br>
	 * */
	public int update(boolean isMeUpdate, String tableNm, String rowKey[], Map selRow,  BaseTableBean...children) throws Exception {
		addCommonParam(selRow);

		//----> from here is complicated for nested Table processing
		if (children != null)
		for (BaseTableBean child : children) {
			// Children are written before this row; when isMeUpdate is false the result is 1.
			updateMulti(child);
		}
		int row = 1;
		
		if (isMeUpdate){
			row = updateDBTable(tableNm, selRow);
		}
		
		return row;
	}

}

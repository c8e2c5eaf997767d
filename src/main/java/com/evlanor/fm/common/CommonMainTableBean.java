package com.evlanor.fm.common;

import com.evlanor.fm.security.util.DBResultMap;
import com.evlanor.fw.runtime.base.CommonException;
import com.evlanor.fw.runtime.util.JSFReq;
import com.evlanor.fw.runtime.util.NullSkipMap;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.primefaces.event.SelectEvent;

/**
 * 상위(Main) Table 공통 Bean에 선언한다.<br>
 * 이 Class에서는 하위(Main)을 상위 Table의 선언처럼 일괄로 처리하도록 하여야 한다.<br>
 * Service도 insert, update, changeAll 등을 디자인한다.<br>
 * Bean에서도 iduHelper 를 통해서 하위 Table에 대한 CUD 처리를 알아서 설정한다.<br>
 * 하위에 서브테이블이 있는 경우는 이미 데이터가 상위 레벨로 올라와 처리되므로 여기서 처리할 필요가 없다.
 *
 */
public abstract class CommonMainTableBean extends BaseTableBean {

	/**
	 * Lazily filled by getChildrenBean(), which also sets each child's parent, so read the
	 * children through that method rather than this field.
	 */
	BaseTableBean childrenBean[];
	
	/**
	 * Main Bean, PopUp Bean Main가 대상이다.<br>
	 * Main/Detail 기준의 selectFormFromDB에 명시적으로 사용하기 위한 객체이다.
	 */
	protected boolean hasMasterForm(){
		return true;
	}
	
	
	/**
	 * onRowSelect 시 선택행을 DB에서 다시 조회할지 여부이다.<br>
	 * 기본값은 hasMasterForm()을 따른다.
	 */
	protected boolean selectFormFromDB(){
		return hasMasterForm();
	}


	/** 선택행을 처리한다.<br>
	 * 
	 * <PRE>
	 * 1. 추가중이 아니고 데이터가 있다면 fetch for single item
	 * 2. Nested Table인 경우는  parent의 selRow를 sub에 셋팅한다.<br>
	 * 만약 추가와 같은 중간과정에서는 셋팅하지 않는다.<br>
	 * </PRE>
	 */
	public void onRowSelect(SelectEvent event)  {
		try {
			
			// Only an existing row is re-read; a row still being inserted has no record yet, and
			// an empty selRow has no key to look it up by.
			if (selectFormFromDB() 
					&& !iduHelper.isInsert(selRow) 
					&& selRow.size() > 0  ){
				rowSelect();
			}
			
			if (selRow instanceof DBResultMap){
				((DBResultMap)selRow).setCryptYN(false);
			}

			
			// Children are re-queried with this row as their condition only for saved rows; an
			// inserting row keeps whatever onInsertRow left in the children.
			if (! iduHelper.isInsert(selRow)){
				initChildren(false);
			}
		} catch (Exception e) {
			CommonException.error(e);
		}
	}


	protected void rowSelect() throws Exception {
		// A null result becomes an exception that onRowSelect reports; fetched columns are merged
		// into selRow, overwriting equal keys and keeping the rest.
		Map m = getService().selectInfo(getTableNm(),selRow);
		if (m == null)
			throw new Exception(" data not found ");
		selRow.putAll(m);
		setSelRow(selRow);
	}
	
	

	/**
	 * Multi Row Update용이다.<br>
	 * callback 으로서  doSaveMulti()가 있어서 이를 Override하면
	 * 실제 Multi Row Update가 구현된다.<br>
	 * 
	 * 이 메소드를 수행하기 전에 gridList 변수에 데이터 목록을 채워줘야 한다.<br>
	 */
	public void saveMulti(){
		try {
			iduHelper.setGridList(gridList);
			iduHelper.setDeleteRows(JSFReq.getCheckedInGrid(getTableNm() +"_DEL_CHK_ID"));
			iduHelper.setUpdateRows(JSFReq.getCheckedInGrid(getTableNm() +"_CHK_ID"));

			iduHelper.getDeleteRows();

			doSaveMulti();
		} catch (Exception e) {
			CommonException.error(e);
		}
	}

	
	@Override
	protected void onInsertRow(Map newSelRow)  {
		
		// On insert, children are either emptied or all their current grid rows are queued as
		// inserts under the new parent.
		if (isClearOnInsertRow()){
			initChildren(true);
		}else{
			copyChildren();
		}
	}
	

	/**
	 * 현재 레벨이 insert에서만 동작한다.<br>
	 * 자식들은 일단 full copy로 복사하여서 입력해 본다.
	 */
	protected void copyChildren(){
		if (getChildrenBean() == null) return ;
		
		for (BaseTableBean c : getChildrenBean()) {
			// Clearing first drops any earlier update or delete marks on the child, so only the
			// copied rows are pending.
			c.iduHelper.clear();
			if (c.gridList != null)
			for (Object row : c.gridList) {
				c.iduHelper.addInsert((Map) row, true);
			}
			
		}		
	}
	
	
	
	/**
	 * child를 처리한다.<br>
	 * 인자가 true 이면 childrenBean 의 전부를 clear한다.<br>
	 * false이면 조건만 초기화한다.<br>
	 * 만약 insert, 즉 true이면 clear All 이지만, select시는 this.selected 정보로 넘어간다.<br>
	 * 즉,  parent record에 맞는 sub record를 select한다.<br>
	 * 
	 * @param isClear true이면 child를 모두 clear하고, false이면 parent의 선택행을 조회조건으로 복사한다.
	 */
	protected void initChildren(boolean isClear) {
		if (getChildrenBean() == null) return ;
		
		for (BaseTableBean c : getChildrenBean()) {
			c.initValue(false, isClear);
			// The condition is replaced even when clearing, so a cleared child ends with an empty
			// condition, and CommonSubTableBean then skips its query.
			c.searchParam = new NullSkipMap();
			if (! isClear){
				c.copyParentSelRow(c.searchParam);
			}
		}
	}

	/**
	 * 하위 Table의 grid에서 체크된 update/delete 행을 설정한다.<br>
	 * 하위 Table이 다시 하위를 가지면 재귀적으로 처리한다.<br>
	 * @return 처리 대상 행 수
	 * @throws Exception
	 */
	protected int setChildrenUpdateDeleteRow() throws Exception {
		
		int count = 0;
		if (getChildrenBean() == null) return count;

		for (BaseTableBean b : getChildrenBean()) {
			b.iduHelper.setGridList(b.gridList);
			Set<Map> d = b.iduHelper.setDeleteRows(JSFReq.getCheckedInGrid(b.getTableNm() +"_DEL_CHK_ID"));
			Set<Map> u = b.iduHelper.setUpdateRows(JSFReq.getCheckedInGrid(b.getTableNm() +"_CHK_ID"));
			if (u != null) count += u.size();
			if (d != null) count += d.size();

			// A child with deletes is not descended into; otherwise, if a grandchild row changed,
			// the child's selRow is added as an update so the service reaches the grandchild
			// through it. As in setChildrenUpdateDeleteRowLoop, the added row is counted, so the
			// level above marks its own row for a change made only further down.
			if ((d == null || d.size() == 0)
				&& b instanceof CommonMainTableBean ){
				int ccount= ((CommonMainTableBean)b).setChildrenUpdateDeleteRow();
				if (ccount > 0){
					u = b.iduHelper.addUpdateRow(b.selRow);
					count += 1;
				}
			}
				
			// Hooks run after the recursion so u already includes the added parent row.
			if (u != null)	b.onBeforeUpdateRows(u);
			if (d != null)
			for (Map d1 : d) {
				b.onBeforeDelete(d1);
			}
		}

		return count;
	}

	
	/**
	 * fileUpload 필드별로 모두 저장하도록 한다.<br>
	 *
	 * @throws Exception
	 */
	protected void doFileSaveAll() throws Exception {
		// Own file fields first, then those of each direct child; grandchildren are not visited
		// here.
		doFileSave();
		BaseTableBean children[] = getChildrenBean();
		if (children== null) return ;

		for (BaseTableBean child : children) {
			child.doFileSave();
		}
	}

	
	/**
	 * save Detail Record의 메인 프로세스다.<br>
	 * 하위에 Detail이 있어도 그것은 상위 벨에서 자동으로 처리된다.<br>
	 * 즉, 다음과 같다.<br>
	 *   header만 있을때는 header만 저장한다.<br>
	 *   header + detail인 경우는 detail도 함께 저장한다.<br>
	 * 
	 * @param selRow
	 * @throws Exception
	 */
	protected void save(Map selRow) throws Exception {

		save(selRow, hasMasterForm());
	}

	
	/**
	 * 선택행이 추가중이면 insert, 아니면 update를 하위 Bean과 함께 처리한다.<br>
	 * isMainSave가 false이면 update시 자기 자신의 Table은 갱신하지 않는다.<br>
	 *
	 * @param selRow
	 * @param isMainSave
	 * @throws Exception
	 */
	protected void save(Map selRow, boolean isMainSave) throws Exception {

		// The hook runs before any write, and files are saved before the insert or update, so a
		// failing DB call leaves saved files behind.
		onBeforeSave(selRow);

		//file 관련해서는 상위나, 하위나 모두 돌려준다.
		doFileSaveAll();

		boolean isInsert = false;
		if (iduHelper.isInsert(selRow)) {
			isInsert = true;

			getService().insert(
								tableNm,	// table
								pkKeys,
								selRow,
								getChildrenBean());	// child

		}else {
			getService().update(isMainSave, tableNm, pkKeys, selRow, getChildrenBean());
		}
		// Pending marks are cleared only after the service call returns; on an exception they stay
		// in place.
		iduHelper.clear();
		onAfterSave(isInsert, selRow);
	}
	

	/**
	 * 저장 후 값과 하위 디테일을 초기화한다.
	 * @param isInsert
	 * @param selRow
	 */
	protected void onAfterSave(boolean isInsert, Map selRow) {
		// initChildren(false) gives the children this bean's selRow as their search condition
		// again.
		initValue(false, false);
	}
	
	
	@Override
	protected void initValue(boolean isCreate, boolean isAllClear) {
		super.initValue(isCreate, isAllClear);
		
		if (!isCreate){
			initChildren( isAllClear );
		}
		
		// On create, children are not touched, and gridList is emptied only when the grid does not
		// load its own data.
		if (isCreate && !isGridGetData()){
			gridList = new ArrayList();
		}
	}
	

	/**
	 * SubList와 Master가 함께 처리되는 형태이다.<br>
	 * 하위의 Detail Record도 함께 저장한다.<br>
	 */
	public void save() throws Exception {

		try {
			// 현재 선언된 children Bean에 대해서 처리한다.
			setChildrenUpdateDeleteRow();

			// child CUD들 처리 후 save한다.
			save(selRow);

		}catch (Exception e){
			CommonException.error(e);
		}
	}

	/**
	 * save 관련해서 커밋전 중간에 처리해야 할게 있다면 이 callback이 구현된다.<br>
	 *
	 * @param selRow
	 * @throws Exception
	 */
	protected void onBeforeSave(Map selRow) throws Exception {}
	

	/**
	 * 하위서브테이블을 반환한다.<br>
	 *
	 * @return BaseTableBean[]
	 */
	protected abstract BaseTableBean[] getInitChildrenBean();
	
	
	protected BaseTableBean[] getChildrenBean() {
		// A null result from getInitChildrenBean leaves the field null, so it is asked again on
		// every call.
		if (this.childrenBean == null) {
			this.childrenBean = getInitChildrenBean();
			
			if (this.childrenBean != null)
			for (BaseTableBean c : this.childrenBean) {
				c.setParent(this);
			}
		}
		return this.childrenBean;
	}

	
	/**
	 * 페이징 환경에서 하위 Table의 CUD를 처리한 후 저장한다.
	 * @throws Exception 
	 */
	public void save4Paging() throws Exception {

		try {
			// 현재 선언된 children Bean에 대해서 처리한다.
			setChildrenUpdateDeleteRowLoop();

			// child CUD들 처리 후 save한다.
			save(selRow);

			// onAfterSave already ran inside save(selRow); this resets values once more.
			initValue(false, false);
		}catch (Exception e){
			CommonException.error(e);
		}
	}

	/**
	 * 페이징 때문에 master의 값이 삭제될 가능성이 있어서 먼저 현재의 grid 목록을 삭제, 삽입, 수정한다.<br>
	 * 전달 받은 그리드 목록을 처리한다.<br>
	 * i.e. 행사장 = master, 입장객 = grid<br>
	 */
	public void saveMulti4Paging() {

		try {
			// An empty grid returns before children are checked, so child-only changes are not
			// saved from here.
			if(gridList == null || gridList.size() == 0) return ;
			iduHelper.setGridList(gridList);
			iduHelper.setDeleteUpdateRowsLoop(); 
			// child save
			int count= setChildrenUpdateDeleteRowLoop();

			if (iduHelper.getDeleteRows().size() == 0 
				&& iduHelper.getUpdateRows().size() == 0
				&& count == 0 )
				return;


			doSaveMulti();

		}catch (Exception e){
			CommonException.error(e);
		}
	}
	
	
	protected int setChildrenUpdateDeleteRowLoop() throws Exception {
		int count = 0;
		if (getChildrenBean() == null) return count;

		for (BaseTableBean b : getChildrenBean()) {
			// Marks come from the helper rather than from request checkbox ids as in
			// setChildrenUpdateDeleteRow.
			b.iduHelper.setDeleteUpdateRowsLoop();
			
			Set<Map> u = b.iduHelper.getUpdateRows();
			Set<Map> d = b.iduHelper.getDeleteRows();
			if (u != null) count += u.size();
			if (d != null) count += d.size();

			if ((d == null || d.size() == 0)
				&& b instanceof CommonMainTableBean ){
				int ccount= ((CommonMainTableBean)b).setChildrenUpdateDeleteRowLoop();
				if (ccount > 0){
					u = b.iduHelper.addUpdateRow(b.selRow);
					// The added parent row is counted, so the zero check in saveMulti4Paging still
					// sees a change made only in a grandchild.
					count += 1;
				}
			}
				
			if (u != null)	b.onBeforeUpdateRows(u);
			if (d != null)
			for (Map d1 : d) {
				b.onBeforeDelete(d1);
			}
		}

		return count;
	}
	
	
}

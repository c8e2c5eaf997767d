package com.evlanor.fw.runtime.util;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Grid의 저장 대기 행(insert/update/delete)을 관리한다.<br>
 * 행 Map의 "IDU" 값에 I(추가), U(수정), D(삭제)를 표시하고, 행 자체(동일 객체)를 집합으로 보관한다.
 */
public class TableIDUInfo {
	public static final String IDU = "IDU";
	public static final String ERROR = "IDU_ERROR";

	/** 같은 객체만 같은 행으로 보는 순서 있는 집합 (행 Map의 값이 바뀌어도 찾을 수 있다) */
	static class RowSet extends AbstractSet<Map> {
		private final List<Map> rows = new ArrayList<Map>();

		@Override
		public boolean add(Map m) {
			if (contains(m)) return false;
			return rows.add(m);
		}

		@Override
		public boolean contains(Object o) {
			for (Map m : rows) if (m == o) return true;
			return false;
		}

		@Override
		public boolean remove(Object o) {
			for (Iterator<Map> it = rows.iterator(); it.hasNext();) {
				if (it.next() == o) { it.remove(); return true; }
			}
			return false;
		}

		@Override
		public Iterator<Map> iterator() {
			return rows.iterator();
		}

		@Override
		public int size() {
			return rows.size();
		}
	}

	private List gridList;
	private final RowSet updateRows = new RowSet();
	private final RowSet deleteRows = new RowSet();

	public void setGridList(List gridList) {
		this.gridList = gridList;
	}

	private Map getRow(String idx) {
		if (gridList == null || idx == null) return null;
		try {
			int i = Integer.parseInt(idx);
			return i >= 0 && i < gridList.size() ? (Map) gridList.get(i) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** 체크된 행 번호의 행을 수정 대상으로 추가한다. */
	public Set<Map> setUpdateRows(Set<String> idxs) {
		if (idxs != null)
			for (String idx : idxs) {
				Map row = getRow(idx);
				if (row != null) addUpdate(row);
			}
		return updateRows;
	}

	public Set<Map> setDeleteRows(Set<String> idxs) {
		return setDeleteRows(idxs, false);
	}

	/**
	 * 체크된 행 번호의 행을 삭제 대상으로 한다. 아직 저장되지 않은(I) 행은 대기에서만 뺀다.<br>
	 * isRemoveFromGrid가 true면 grid 목록에서도 뺀다.
	 */
	public Set<Map> setDeleteRows(Set<String> idxs, boolean isRemoveFromGrid) {
		List<Map> rows = new ArrayList<Map>();
		if (idxs != null)
			for (String idx : idxs) {
				Map row = getRow(idx);
				if (row != null) rows.add(row);
			}
		for (Map row : rows) {
			updateRows.remove(row);
			if (!isInsert(row)) {
				row.put(IDU, "D");
				deleteRows.add(row);
			}
			if (isRemoveFromGrid) removeFromGrid(row);
		}
		return deleteRows;
	}

	private void removeFromGrid(Map row) {
		for (Iterator it = gridList.iterator(); it.hasNext();) {
			if (it.next() == row) { it.remove(); return; }
		}
	}

	public Set<Map> getUpdateRows() {
		return updateRows;
	}

	public Set<Map> getDeleteRows() {
		return deleteRows;
	}

	public void addInsert(Map row) {
		addInsert(row, true);
	}

	/** 추가 행으로 표시한다. isPending이면 저장 대기 목록에도 넣는다. */
	public void addInsert(Map row, boolean isPending) {
		row.put(IDU, "I");
		if (isPending) updateRows.add(row);
	}

	/** 수정 행으로 표시한다. 추가 중인 행은 추가로 남는다. */
	public void addUpdate(Map row) {
		if (!isInsert(row)) row.put(IDU, "U");
		deleteRows.remove(row);
		updateRows.add(row);
	}

	public Set<Map> addUpdateRow(Map row) {
		addUpdate(row);
		return updateRows;
	}

	public boolean isInsert(Map row) {
		return row != null && "I".equals(row.get(IDU));
	}

	public boolean isUpdate(Map row) {
		return row != null && "U".equals(row.get(IDU));
	}

	/** paging grid: 목록의 표시(IDU)대로 수정/삭제 대상을 다시 만든다. */
	public void setDeleteUpdateRowsLoop() {
		if (gridList == null) return;
		for (Object o : gridList) {
			Map row = (Map) o;
			Object idu = row.get(IDU);
			if ("D".equals(idu)) {
				updateRows.remove(row);
				deleteRows.add(row);
			} else if ("I".equals(idu) || "U".equals(idu)) {
				updateRows.add(row);
			}
		}
	}

	/** 대기 중인 모든 표시를 지운다. */
	public void clear() {
		for (Map row : updateRows) row.remove(IDU);
		for (Map row : deleteRows) row.remove(IDU);
		updateRows.clear();
		deleteRows.clear();
	}

	public void clear(Map row) {
		if (row == null) return;
		row.remove(IDU);
		updateRows.remove(row);
		deleteRows.remove(row);
	}

	/** 저장 중 오류가 난 행을 표시한다. */
	public static void setError(Map row) {
		if (row != null) row.put(ERROR, "Y");
	}
}

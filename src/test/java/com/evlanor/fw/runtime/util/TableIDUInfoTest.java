/*
 * Tests TableIDUInfo's tracking of pending inserts, updates and deletes on a grid list. Row
 * indexes passed as strings are resolved against the list given to setGridList. Rows marked as
 * inserts keep that mark. Marks can also be read from each row's IDU key.
 */
package com.evlanor.fw.runtime.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TableIDUInfoTest {

	private Map row(String id) {
		Map m = new HashMap();
		m.put("ID", id);
		return m;
	}

	@Test
	public void checkedRowsBecomeUpdatesAndInsertsStayInserts() {
		TableIDUInfo idu = new TableIDUInfo();
		List grid = new ArrayList(Arrays.asList(row("a"), row("b"), row("c")));
		idu.setGridList(grid);
		Map added = row("new");
		idu.addInsert(added);
		// The added row is placed first after addInsert, so index 0 below is that insert and index
		// 2 is row b.
		grid.add(0, added);

		idu.setUpdateRows(new LinkedHashSet<String>(Arrays.asList("0", "2")));

		assertEquals(2, idu.getUpdateRows().size());
		assertTrue(idu.isInsert(added));
		assertTrue(idu.isUpdate((Map) grid.get(2)));
		// an edited row's values change, it is still the same pending row
		((Map) grid.get(2)).put("ID", "changed");
		// The count stays 2, so the edited row is not added a second time.
		idu.addUpdate((Map) grid.get(2));
		assertEquals(2, idu.getUpdateRows().size());
	}

	@Test
	public void deletedRowsLeaveUpdatesAndUnsavedRowsAreOnlyDropped() {
		TableIDUInfo idu = new TableIDUInfo();
		Map saved = row("a");
		Map unsaved = row("b");
		List grid = new ArrayList(Arrays.asList(saved, unsaved));
		idu.setGridList(grid);
		idu.addInsert(unsaved);
		idu.addUpdate(saved);

		// The list given to setGridList is emptied by this call. Only the saved row goes to the
		// delete set, and the unsaved insert simply disappears.
		idu.setDeleteRows(new LinkedHashSet<String>(Arrays.asList("0", "1")), true);

		assertEquals(1, idu.getDeleteRows().size());
		assertTrue(idu.getDeleteRows().contains(saved));
		assertTrue(idu.getUpdateRows().isEmpty());
		assertTrue(grid.isEmpty());
	}

	@Test
	public void clearDropsMarksSoASavedRowIsNoLongerAnInsert() {
		TableIDUInfo idu = new TableIDUInfo();
		Map r = row("a");
		idu.addInsert(r);
		idu.clear();
		assertFalse(idu.isInsert(r));
		assertTrue(idu.getUpdateRows().isEmpty());

		Map other = row("b");
		idu.addInsert(other);
		// clear(row) removes the row's IDU key, where its mark is kept.
		idu.clear(other);
		assertFalse(other.containsKey("IDU"));
		assertTrue(idu.getUpdateRows().isEmpty());
	}

	@Test
	public void loopCollectsMarksFromTheGrid() {
		TableIDUInfo idu = new TableIDUInfo();
		Map i = row("i"), u = row("u"), d = row("d"), plain = row("p");
		// I, U and D in the IDU key are the marks setDeleteUpdateRowsLoop reads.
		i.put("IDU", "I");
		u.put("IDU", "U");
		d.put("IDU", "D");
		idu.setGridList(Arrays.asList(i, u, d, plain));
		idu.setDeleteUpdateRowsLoop();
		// Of the four rows, two become updates and only the D row becomes a delete.
		assertEquals(2, idu.getUpdateRows().size());
		assertEquals(1, idu.getDeleteRows().size());
		assertTrue(idu.getDeleteRows().contains(d));
	}
}

/*
 * Checks that a batch program saved as a row is run on its cron, that editing the row changes what
 * runs, and that deleting it stops the runs. Both tests share one Spring context, started once and
 * signed in as admin. The results helper reads FM_BATCH_EXE_RESULT rows for one program and checks
 * the first row's outcome. Timing rests on Thread.sleep against a cron that fires every second.
 */
package com.evlanor.fm.admin.batch;

import static com.evlanor.TestContext.call;
import static com.evlanor.TestContext.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlanor.TestContext;
import com.evlanor.fm.common.CommonMainTableBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class BatchScheduleTest {
	static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("batchScheduleTest");
		TestContext.signIn(ctx, "admin", "admin1234");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/**
	 * Queries with a copy of the program map as parameters. Every row returned must carry the same
	 * BATCH_PRGM_ID. When yn is non-null there must be at least one row, and the first must have
	 * SUCCESS_YN equal to yn. A null yn skips both checks and only returns the rows.
	 */
	List<Map> results(BatchAdminService s, Map prgm, String yn) throws Exception {
		List<Map> rows = s.selectList("FM_BATCH_EXE_RESULT", new HashMap(prgm));
		for (Map r : rows) {
			assertEquals(prgm.get("BATCH_PRGM_ID").toString(), r.get("BATCH_PRGM_ID").toString());
		}
		if (yn != null) {
			assertTrue(rows.size() > 0);
			assertEquals(yn, rows.get(0).get("SUCCESS_YN"));
		}
		return rows;
	}

	@Test
	public void runsOnScheduleUntilDeleted() throws Exception {
		BatchAdminService s = ctx.getBean(BatchAdminService.class);
		Map prgm = new HashMap();
		prgm.put("BATCH_PRGM_NM", "code reload");
		// Six fields, every one a wildcard, so it fires each second and the 2.5 s sleep leaves
		// room for at least two runs.
		prgm.put("CRON", "* * * * * *");
		prgm.put("BEAN_NM", "codeHandler");
		prgm.put("METHOD_NM", "reload");
		// The key array names BATCH_PRGM_ID, and results reads that key back out of prgm, so
		// insert must leave the new id in the map.
		s.insert("FM_BATCH_PRGM", new String[] { "BATCH_PRGM_ID" }, prgm);
		Thread.sleep(2500);
		results(s, prgm, "Y");

		prgm.put("METHOD_NM", "noSuchMethod");
		s.update("FM_BATCH_PRGM", new String[] { "BATCH_PRGM_ID" }, prgm);
		Thread.sleep(2500);
		// The failed run's message has to mention the method name that could not be called.
		assertTrue(results(s, prgm, "N").get(0).get("RESULT_MSG").toString().contains("noSuchMethod"));

		// The delete must remove exactly one row. After it, at most one more run may still land
		// within 1.5 s, and the count must then hold for another 2 s.
		assertEquals(1, s.deleteDBTable("FM_BATCH_PRGM", prgm));
		Thread.sleep(1500);
		int n = results(s, prgm, null).size();
		assertTrue(n <= 1);
		Thread.sleep(2000);
		assertEquals(n, results(s, prgm, null).size());
	}

	@Test
	public void viewSavesAProgramThatRunsAndRefusesABadCron() throws Throwable {
		BatchView v = new BatchView();
		ctx.getAutowireCapableBeanFactory().autowireBean(v);
		BatchView.FM_BATCH_PRGM_Bean b = v.getFM_BATCH_PRGM();
		b.insertRow();
		b.selRow.putAll(map("BATCH_PRGM_NM", "view", "CRON", "* * * * * *", "BEAN_NM", "codeHandler", "METHOD_NM", "reload"));
		call(b, CommonMainTableBean.class, "save", b.selRow); // what save() runs (no FacesContext here)
		Thread.sleep(2500);
		v.getFM_BATCH_EXE_RESULT().reload();
		assertEquals("Y", ((Map) v.getFM_BATCH_EXE_RESULT().getGridList().get(0)).get("SUCCESS_YN"));

		int rows = v.getService().selectList("FM_BATCH_PRGM", new HashMap()).size();
		b.insertRow();
		// This cron has five fields. Save must throw IllegalArgumentException naming six fields,
		// and the row count check below shows nothing was stored.
		b.selRow.putAll(map("BATCH_PRGM_NM", "bad", "CRON", "*/5 * * * *", "BEAN_NM", "codeHandler", "METHOD_NM", "reload"));
		try {
			call(b, CommonMainTableBean.class, "save", b.selRow);
			fail();
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().contains("6 fields"));
		}
		assertEquals(rows, v.getService().selectList("FM_BATCH_PRGM", new HashMap()).size());
	}
}

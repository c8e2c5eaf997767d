/*
 * Drives the generator and metadata services over the seeded database as admin. Table metadata is
 * collected from the schema and from a query. Popups and programs are built with their field rows,
 * and generated sources and messages are checked. generate calls write zip archives into a byte
 * stream, and unzip reads them back into a map of entry name to text for string checks. rows runs
 * a statement by its id through the shared CommonDAO. Tests add tables, popups and programs in
 * place, so later counts depend on the seed and on earlier steps.
 */
package com.evlanor.fw.admin.tmpl;

import static com.evlanor.TestContext.map;
import static org.junit.Assert.*;

import com.evlanor.TestContext;
import com.evlanor.fm.admin.plugin.TableController;
import com.evlanor.fm.admin.popup.PopupService;
import com.evlanor.fm.admin.prgm.PrgmService;
import com.evlanor.fm.admin.prgm.PrgmView;
import com.evlanor.fm.admin.table.TableService;
import com.evlanor.fm.common.CommonDAO;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

/** The generator jobs through the services, over the seeded H2 (FM_USER metadata, popup 1, template 3). */
public class GenServiceTest {
	static ClassPathXmlApplicationContext ctx;
	static CommonDAO dao;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("genServiceTest");
		TestContext.signIn(ctx, "admin", "admin1234");
		dao = ctx.getBean(CommonDAO.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	static List<Map> rows(String stmt, Map p) throws Exception {
		return dao.selectList(stmt, p);
	}

	static Map<String, String> unzip(ByteArrayOutputStream out) throws Exception {
		// LinkedHashMap keeps the entries in archive order.
		Map<String, String> files = new LinkedHashMap<String, String>();
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
		for (ZipEntry e; (e = zin.getNextEntry()) != null;)
			files.put(e.getName(), new Scanner(zin, "UTF-8").useDelimiter("\\A").next());
		return files;
	}

	@Test
	public void tableMetadataFromDatabaseAndQuery() throws Exception {
		TableService ts = ctx.getBean(TableService.class);
		// lower-case name: found under the upper-case one, which goes back into the row
		Map t = map("TABLE_NM", "fm_notice", "TITLE", "공지");
		ts.insert("FM_TABLE", new String[] {"TABLE_NM"}, t);
		// insert writes the upper-case name back into the map it was given.
		assertEquals("FM_NOTICE", t.get("TABLE_NM"));
		List<Map> fields = rows("com.evlanor.fm.admin.table.Table.list_FM_FIELD", map("TABLE_NM", "FM_NOTICE"));
		// FM_NOTICE has 11 columns. The first is the Number key ID, and the ninth gets a calendar
		// input.
		assertEquals(11, fields.size());
		assertEquals("ID", fields.get(0).get("DB_FIELD_NM"));
		assertEquals("Y", fields.get(0).get("PK_YN"));
		assertEquals("Number", fields.get(0).get("DATA_TYPE"));
		assertEquals("calendar", fields.get(8).get("INPUT_TYPE"));
		// recollect adds a dropped column again and keeps edited ones
		dao.delete("com.evlanor.fm.admin.table.Table.delete_FM_FIELD", fields.get(1));
		dao.update("com.evlanor.fm.admin.table.Table.update_FM_FIELD", map("FIELD_ID", fields.get(2).get("FIELD_ID"), "TITLE1", "본문"));
		ts.recollect(map("TABLE_NM", "FM_NOTICE"));
		fields = rows("com.evlanor.fm.admin.table.Table.list_FM_FIELD", map("TABLE_NM", "FM_NOTICE"));
		assertEquals(11, fields.size());
		assertEquals("본문", fields.get(2).get("TITLE1"));

		// The query has two output columns, LOGIN_ID and NAME, so two field ids come back. Running
		// it again with only NAME, which is already known, adds none.
		List<Long> ids = ts.metaFieldCollectFromQuery("Q_USER", "SELECT LOGIN_ID, USER_NM AS NAME FROM FM_USER");
		assertEquals(2, ids.size());
		assertEquals(0, ts.metaFieldCollectFromQuery("Q_USER", "SELECT USER_NM AS NAME FROM FM_USER").size());
	}

	@Test
	public void popupFieldsFromTable() throws Exception {
		PopupService ps = ctx.getBean(PopupService.class);
		// Template 1 on FM_USER creates four grid fields, the first of them searchable.
		Map p = map("POPUP_NM", "팀", "TABLE_NM", "FM_USER", "POPUP_TMPL_ID", "1");
		ps.insert("FM_POPUP", new String[] {"POPUP_ID"}, p);
		List<Map> grid = rows("com.evlanor.fm.admin.popup.Popup.list_FM_POPUP_GRID", p);
		assertEquals(4, grid.size());
		assertEquals("Y", grid.get(0).get("SEARCH_YN"));
		// field order from the list position
		ps.updateFieldOrder(p, new Map[] {grid.get(3), grid.get(2), grid.get(1), grid.get(0)});
		grid = rows("com.evlanor.fm.admin.popup.Popup.list_FM_POPUP_GRID", p);
		// After reversing the order, EMAIL, which was fourth, comes first.
		assertEquals("EMAIL", grid.get(0).get("FIELD_ID_NM"));
		// another table rebuilds the fields
		ctx.getBean(TableService.class).insert("FM_TABLE", new String[] {"TABLE_NM"}, map("TABLE_NM", "FM_TEAM"));
		ps.update("FM_POPUP", new String[] {"POPUP_ID"}, map("POPUP_ID", p.get("POPUP_ID"), "TABLE_NM", "FM_TEAM"));
		assertEquals(10, rows("com.evlanor.fm.admin.popup.Popup.list_FM_POPUP_GRID", p).size());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ps.generate(out, p.get("POPUP_ID").toString());
		Map<String, String> files = unzip(out);
		String id = p.get("POPUP_ID").toString();
		// Generated paths and statement ids both carry the popup id.
		assertTrue(files.get("src/main/resources/com/evlanor/popup/Popup" + id + "Mapper.xml").contains("id=\"list_popup_" + id + "\""));
		assertTrue(files.get("src/main/webapp/popup/popup_" + id + ".xhtml").contains("#{popupListView.gridList}"));
	}

	/** the shipped statements of the seeded popup are the generated ones, and run */
	@Test
	public void seededPopupMapperIsGenerated() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GenPopupSource().generateToZip(dao, out, "1");
		// The mapper on the classpath must match the generated text for popup 1 exactly.
		InputStream in = getClass().getResourceAsStream("/com/evlanor/popup/PopupMapper.xml");
		assertEquals(unzip(out).get("src/main/resources/com/evlanor/popup/Popup1Mapper.xml"), new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		// With a LOGIN_ID filter one user is found, while the count statement with no parameters
		// counts two.
		List<Map> users = rows("popup.list_popup_1", map("LOGIN_ID", "adm", "first", 0, "pageSize", 10));
		assertEquals(1, users.size());
		assertEquals(2, ((Integer) dao.getSqlSession().selectOne("popup.listCount_popup_1", map())).intValue());
	}

	@Test
	public void programFragmentsFromTemplateCopyAndSources() throws Exception {
		PrgmService ps = ctx.getBean(PrgmService.class);
		ctx.getBean(TableService.class).insert("FM_TABLE", new String[] {"TABLE_NM"}, map("TABLE_NM", "FM_CD_GRP"));
		Map prgm = map("PRGM_NM", "코드 그룹", "PRGM_PATH", "/sample/codeGrp.xhtml", "PKG_NM", "com.evlanor.sample", "TMPL_ID", "3",
				"QUERY_GEN_KUBUN", "LIST,DETAIL,UPDATE");
		ps.insert("FM_PRGM", new String[] {"PRGM_ID"}, prgm);
		// Template 3 produces three fragments, the first being SEARCH.
		List<Map> frags = rows("com.evlanor.fm.admin.prgm.Prgm.list_FM_PAGE_FRAG", prgm);
		assertEquals(3, frags.size());
		assertEquals("SEARCH", frags.get(0).get("FRAG_TYPE"));
		List<Map> fields = rows("com.evlanor.fm.Base.selectTableFields", map("TABLE_NM", "FM_CD_GRP"));
		for (Map f : frags) {
			f.put("TABLE_NM", "FM_CD_GRP");
			ps.update("FM_PAGE_FRAG", new String[] {"PAGE_FRAG_ID"}, f);
			// GRID fragments take grid rows and the others take form rows. The SEARCH fragment
			// gets only the GRP_NM field.
			String t = "GRID".equals(f.get("FRAG_TYPE")) ? "FM_PAGE_FRAG_GRID" : "FM_PAGE_FRAG_FORM";
			for (Map fd : fields)
				if (!"SEARCH".equals(f.get("FRAG_TYPE")) || "GRP_NM".equals(fd.get("DB_FIELD_NM")))
					dao.insert("com.evlanor.fm.admin.prgm.Prgm.insert_" + t, map("PAGE_FRAG_ID", f.get("PAGE_FRAG_ID"), "FIELD_ID", fd.get("FIELD_ID"), "_USER_ID_", "1"));
		}

		// save as: a new program with copies of the fragments and their rows
		Map copy = map("PRGM_NM", "복사", "PRGM_PATH", "/sample/copy.xhtml", "PRGM_ID_OLD", prgm.get("PRGM_ID"));
		ps.insertSaveAs(copy);
		List<Map> copied = rows("com.evlanor.fm.admin.prgm.Prgm.list_FM_PAGE_FRAG", copy);
		assertEquals(3, copied.size());
		// Save as copies the fragments and the form rows of the third one.
		assertEquals(3, rows("com.evlanor.fm.admin.prgm.Prgm.list_FM_PAGE_FRAG_FORM", copied.get(2)).size());

		// a fragment that leaves its table loses its rows
		Map form = map("PAGE_FRAG_ID", copied.get(2).get("PAGE_FRAG_ID"), "TABLE_NM", "");
		ps.update("FM_PAGE_FRAG", new String[] {"PAGE_FRAG_ID"}, form);
		assertEquals(0, rows("com.evlanor.fm.admin.prgm.Prgm.list_FM_PAGE_FRAG_FORM", form).size());

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Generated from the original program, not the copy.
		new GenAllSource().generateToZip(dao, out, prgm.get("PRGM_ID").toString());
		Map<String, String> files = unzip(out);
		String view = files.get("src/main/java/com/evlanor/sample/CodeGrpView.java");
		assertTrue(view.contains("public class FM_CD_GRP_Bean extends CommonMainTableBean"));
		assertTrue(files.get("src/main/java/com/evlanor/sample/CodeGrpService.java").contains("\"com.evlanor.sample.CodeGrp\""));
		String mapper = files.get("src/main/resources/com/evlanor/sample/CodeGrpMapper.xml");
		assertTrue(mapper.contains("AND GRP_NM LIKE"));
		// The UPDATE sets the non-key columns and matches on GRP_ID.
		assertTrue(mapper.contains("UPDATE FM_CD_GRP SET GRP_NM = #{GRP_NM}, USE_YN = #{USE_YN} WHERE GRP_ID = #{GRP_ID}"));
		assertFalse(mapper.contains("insert_FM_CD_GRP"));
		assertTrue(files.get("src/main/webapp/sample/codeGrp.xhtml").contains("#{codeGrpView.FM_CD_GRP.selRow.GRP_NM}"));
	}

	/** code lists of the program screen: label then value, the template's query kinds, the popup's search fields */
	@Test
	public void programCodeLists() throws Exception {
		PrgmService ps = ctx.getBean(PrgmService.class);
		// getCode maps each label to its value, and the map's toString is compared.
		assertEquals("{목록-상세=3}", ps.getCode("db.com.evlanor.fm.Base.selectTemplate").toString());
		assertEquals("{USER_ID=1, LOGIN_ID=2, USER_NM=3, EMAIL=4}", ps.getCode("db.com.evlanor.fm.Base.selectField", map("TABLE_NM", "FM_USER")).toString());
		PrgmView view = new PrgmView();
		view.setService(ps);
		assertEquals(5, view.getFM_PRGM().getQueryGenList("3").size());
		// A TreeMap sorts the keys so the string does not depend on hash order. Popup 1's search
		// fields are LOGIN_ID and USER_NM.
		assertEquals("{LOGIN_ID=2, USER_NM=3}", new java.util.TreeMap(view.getPopupInputField(new BigDecimal(1), map("INPUT_TYPE", "popup"))).toString());
	}

	@Test
	public void messagesPerLanguage() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ctx.getBean(TableService.class).generate(out);
		Map<String, String> files = unzip(out);
		// Field labels come out per language. In the English file the FM_USER table entry keeps
		// its stored Korean title.
		assertTrue(files.get("src/main/resources/message/message_ko.properties").contains("FM_USER.LOGIN_ID=로그인 ID\n"));
		assertTrue(files.get("src/main/resources/message/message_en.properties").contains("FM_USER.LOGIN_ID=Login ID\n"));
		assertTrue(files.get("src/main/resources/message/message_en.properties").contains("FM_USER=사용자\n"));
	}

	@Test
	public void queryEndpointsAnswerOnlyASignedInClient() throws Exception {
		TableController c = new TableController();
		ctx.getAutowireCapableBeanFactory().autowireBean(c);
		String q = "com.evlanor.fm.admin.user.User.list_FM_USER";
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Map status = new HashMap();
		// One handler serves both proxies. It answers the "query" parameter with q, records
		// setStatus, and streams output into out. Methods returning boolean answer false so
		// unboxing does not throw, and everything else returns null.
		InvocationHandler h = (p, m, a) -> {
			switch (m.getName()) {
			case "getLocale": return Locale.ENGLISH;
			case "getParameter": return "query".equals(a[0]) ? q : null;
			case "setStatus": return status.put("status", a[0]);
			case "getOutputStream": return new ServletOutputStream() {
				public void write(int b) { out.write(b); }
				public boolean isReady() { return true; }
				public void setWriteListener(WriteListener l) { }
			};
			default: return m.getReturnType() == boolean.class ? false : null;
			}
		};
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, h);
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, h);
		// With an empty parameter map the statement comes from the request parameter, and the
		// output must include the seeded admin.
		c.query(map(), req, res);
		assertTrue(out.toString("ISO-8859-1").contains("admin"));
		// queryListJson reads the statement from "key" and returns the two seeded users.
		assertEquals(2, c.queryListJson(map("key", q), req, res).size());
		// anonymous, with no sign-in in the parameters: refused, no rows
		SecurityContextHolder.getContext().setAuthentication(new AnonymousAuthenticationToken("key", "anonymousUser", AuthorityUtils.createAuthorityList("ROLE_ANONYMOUS")));
		try {
			out.reset();
			c.query(map(), req, res);
			assertEquals(500, status.get("status"));
			assertFalse(out.toString("ISO-8859-1").contains("admin@localhost"));
			assertNull(c.queryListJson(map("key", q), req, res));
		} finally {
			// Signs admin back in whatever happens, so the shared context is left as other tests
			// expect.
			TestContext.signIn(ctx, "admin", "admin1234");
		}
	}
}

/*
 * Integration tests for the admin screens that create each view bean with new, let Spring autowire
 * it, and drive its table beans and services the way the pages do. Every test signs in as admin
 * first, so tests that switch users leave no effect on the next one. Plain JDBC helpers count
 * rows, list ids and run setup SQL on the same data source. All tests share one in-memory
 * database, so rows one test writes remain for later tests.
 */
package com.evlanor.fm.admin;

import static com.evlanor.TestContext.call;
import static com.evlanor.TestContext.map;
import static org.junit.Assert.*;

import com.evlanor.TestContext;
import com.evlanor.fm.admin.code.CodeView;
import com.evlanor.fm.admin.ddic.DdicView;
import com.evlanor.fm.admin.log.LogView;
import com.evlanor.fm.admin.logPrgm.LogPrgmView;
import com.evlanor.fm.admin.menu.MenuService;
import com.evlanor.fm.admin.menu.MenuView;
import com.evlanor.fm.admin.myMenu.MyMenuView;
import com.evlanor.fm.admin.notice.NoticeView;
import com.evlanor.fm.admin.role.RoleView;
import com.evlanor.fm.admin.team.TeamView;
import com.evlanor.fm.admin.teamRole.TeamRoleView;
import com.evlanor.fm.admin.teamUser.TeamUserView;
import com.evlanor.fm.admin.teamUserRole.TeamUserRoleView;
import com.evlanor.fm.admin.user.UserService;
import com.evlanor.fm.admin.user.UserView;
import com.evlanor.fm.common.CodeHandler;
import com.evlanor.fm.common.CommonDAO;
import com.evlanor.fm.common.cache.CacheManager;
import com.evlanor.fm.connectlog.ConnectLogManager;
import com.evlanor.fm.mvc.security.UserMenuManagerImpl;
import com.evlanor.fm.security.FMSecurityContextHelper;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.usermenu.UserMenuService;
import com.evlanor.fw.runtime.base.MessageException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.event.NodeSelectEvent;
import org.primefaces.model.TreeNode;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import javax.sql.DataSource;

/** The admin screens' jobs, run through their table beans and services as the pages run them (no FacesContext). */
public class AdminScreensTest {
	static ClassPathXmlApplicationContext ctx;
	/**
	 * Shared DAO for writing rows straight through mapped statements when a test needs setup
	 * without a screen.
	 */
	static CommonDAO dao;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("adminTest");
		dao = ctx.getBean(CommonDAO.class);
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Before
	public void admin() {
		// Runs before every test because some tests sign in as another user and stay signed in.
		TestContext.signIn(ctx, "admin", "admin1234");
	}

	<T> T view(T v) {
		// Autowiring fills the injected services of a view made with new, without registering it
		// as a bean.
		ctx.getAutowireCapableBeanFactory().autowireBean(v);
		return v;
	}

	int count(String sql) throws Exception {
		// Reads the first column of the first row as a number, so the query must return a row, as
		// COUNT(*) does.
		return ((Number) ids(sql).get(0)).intValue();
	}

	List ids(String sql) throws Exception {
		List l = new ArrayList();
		try (Connection c = ctx.getBean(DataSource.class).getConnection(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			while (rs.next()) l.add(rs.getObject(1));
		}
		return l;
	}

	void sql(String sql) throws Exception {
		try (Connection c = ctx.getBean(DataSource.class).getConnection()) {
			c.createStatement().execute(sql);
		}
	}

	@Test
	public void newUserGetsInitialPasswordDuplicateIsRefusedAndDeleteTakesTheRights() throws Exception {
		UserView v = view(new UserView());
		UserView.FM_USER_Bean b = v.getFM_USER();
		b.insertRow();
		b.selRow.putAll(map("LOGIN_ID", "kim", "USER_NM", "Kim", "USER_TYPE", "U", "USE_YN", "Y"));
		b.save();
		String userId = (String) b.selRow.get("USER_ID");
		assertNotNull("the insert wrote its key back", userId);
		try {
			// A second insert with the same login id must be refused with a MessageException.
			v.getService().insert("FM_USER", new String[] { "USER_ID" }, map("LOGIN_ID", "kim"));
			fail();
		} catch (MessageException e) {
			assertTrue(e.getMessage().contains("already in use") || e.getMessage().contains("이미"));
		}
		TestContext.signIn(ctx, "kim", "kim"); // initial password = login id
		assertEquals("kim", UserVO.getUser().getLoginId());
		admin();
		// Gives the new user a program-right row so that the delete below has rights to remove.
		dao.insert("com.evlanor.fm.admin.teamUserRole.TeamUserRole.insert_FM_USER_PRGM_SUB",
				map("USER_ID", userId, "PRGM_ID", 111, "ROLE_ID", 0, "SELECT_YN", "Y"));
		// Deleting the selected user must also remove its program rights, as the second count
		// checks.
		b.delete();
		assertEquals(0, count("SELECT COUNT(*) FROM FM_USER WHERE LOGIN_ID = 'kim'"));
		assertEquals(0, count("SELECT COUNT(*) FROM FM_USER_PRGM WHERE USER_ID = '" + userId + "'"));
	}

	@Test
	public void teamTreeAddsRootAndChildAndRefusesToDeleteAParent() throws Throwable {
		TeamView v = view(new TeamView());
		TeamView.FM_TEAM_Bean b = v.getFM_TEAM();
		// The tree is built first so that treeMap exists; the later calls rebuild it to include
		// the saved teams.
		b.getTreeList();
		b.insertRoot();
		b.selRow.put("TEAM_NM", "Branch");
		b.save();
		Map branch = (Map) v.getService().selectList("FM_TEAM", map("TEAM_NM", "Branch")).get(0);
		b.getTreeList();
		b.setSelRow(b.treeMap.get(branch.get("TEAM_CD")));
		b.insertChild();
		b.selRow.put("TEAM_NM", "Sales");
		b.save();
		TreeNode root = b.getTreeList(), node = b.treeMap.get(branch.get("TEAM_CD"));
		assertTrue(root.getChildren().contains(node));
		assertEquals("Sales", ((Map) node.getChildren().get(0).getData()).get("TEAM_NM"));
		try {
			// The method is reached through reflection, and call rethrows its own exception; a
			// team with children must be refused.
			call(b, TeamView.FM_TEAM_Bean.class, "onBeforeDelete", branch);
			fail();
		} catch (MessageException e) {
			assertTrue(e.getMessage().contains("sub teams") || e.getMessage().contains("하위"));
		}
	}

	@Test
	public void roleWithNewProgramRowsDefaultsToYAndSaveReloadsPermissions() throws Exception {
		RoleView v = view(new RoleView());
		v.getFM_ROLE().insertRow(); // also joins the program grid to the role
		v.getFM_ROLE().selRow.put("ROLE_NM", "ROLE_NOTICE");
		RoleView.FM_ROLE_PRGM_Bean d = v.getFM_ROLE_PRGM();
		d.insertRow();
		assertEquals("Y", d.selRow.get("INSERT_YN"));
		d.selRow.put("PRGM_ID", 111);
		// what FM_ROLE.save() runs: the role with its program rows, then the permission reload
		v.getService().insert("FM_ROLE", new String[] { "ROLE_ID" }, v.getFM_ROLE().selRow, d);
		Object roleId = v.getFM_ROLE().selRow.get("ROLE_ID");
		assertEquals(1, count("SELECT COUNT(*) FROM FM_ROLE_PRGM WHERE PRGM_ID = 111 AND ROLE_ID = " + roleId));
		// Assigns the new role to user id 2 directly, so the reloaded methodMap entry for the
		// notice services' insert pattern must then name that user.
		sql("INSERT INTO FM_USER_ROLE VALUES ('2', " + roleId + ")");
		ctx.getBean(FMSecurityContextHelper.class).reloadPermissions();
		List users = (List) ((Map) ctx.getBean("methodMap")).get("com.evlanor.fm.admin.notice..*Service.*.insert.*");
		assertTrue(users.toString().contains("user"));
	}

	@Test
	public void codeGroupSavesItsCodesAndLanguageRowsTogetherAndTheCodeListsFollow() throws Exception {
		CodeView v = view(new CodeView());
		v.getFM_CD_GRP().insertRow();
		v.getFM_CD_GRP().selRow.put("GRP_ID", "test.color");
		CodeView.FM_CD_Bean c = v.getFM_CD();
		c.insertRow();
		c.selRow.putAll(map("CD_ID", "R", "CD_NM", "빨강"));
		c.insertRow();
		c.selRow.putAll(map("CD_ID", "G", "CD_NM", "초록"));
		// One English name is added, for the code inserted last; the English list then maps Green
		// to G and keeps the Korean name for R, which has none.
		v.getFM_CD_NL().insertRow();
		v.getFM_CD_NL().selRow.putAll(map("LANG_TYPE", "en", "CD_NM", "Green"));
		v.getService().insert("FM_CD_GRP", new String[] { "GRP_ID" }, v.getFM_CD_GRP().selRow, c);
		// CodeHandler keeps code lists in memory, so it is reloaded before the new group is read;
		// getCodeList maps names to code values.
		ctx.getBean(CodeHandler.class).reload();
		Map en = ctx.getBean(CodeHandler.class).getCodeList("test.color", "en");
		assertEquals("G", en.get("Green"));
		assertEquals("R", en.get("빨강"));
	}

	@Test
	public void ddicGridSavesNewRowsAndReloadsTheMemory() throws Exception {
		DdicView v = view(new DdicView());
		DdicView.FM_DDIC_Bean b = v.getFM_DDIC();
		// The row count before inserting is kept so that the check holds whatever rows earlier
		// tests left.
		int before = b.getGridList().size();
		for (String val : new String[] { "R", "G" }) {
			b.insertRow();
			b.selRow.putAll(map("DD_ID", "COLOR", "DD_VALUE", val, "DD_NM", val));
		}
		v.getService().updateMulti(b); // saveMulti's write
		b.reload();
		assertEquals(before + 2, b.getGridList().size());
		b.memoryReload();
	}

	@Test
	public void noticesSaveAndOnlyUserNoticesShowToOthers() throws Exception {
		NoticeView.FM_NOTICE_Bean b = view(new NoticeView()).getFM_NOTICE();
		for (String isUser : new String[] { "Y", "N" }) {
			b.insertRow();
			b.selRow.putAll(map("TITLE", "notice " + isUser, "IS_USER", isUser));
			b.save();
			assertNotNull(b.selRow.get("ID"));
		}
		// A fresh view read as the plain user must list only IS_USER Y rows; the next test's setup
		// signs in as admin again.
		TestContext.signIn(ctx, "user", "user1234");
		List<Map> list = view(new NoticeView()).getFM_NOTICE().getGridList();
		assertTrue(list.stream().allMatch(m -> "Y".equals(m.get("IS_USER"))));
		assertTrue(list.stream().anyMatch(m -> "notice Y".equals(m.get("TITLE"))));
	}

	@Test
	public void logsPageWithTheRealCountAndSummaryRowsOpenTheirDetail() throws Exception {
		// Three connect-log rows for program 112 make sure more rows exist than one page of two
		// holds.
		for (int i = 0; i < 3; i++) ConnectLogManager.loggingDB(getClass(), UserVO.getLogParamMap(112, "log", "127.0.0.1"));
		LogView.FM_CONNECTLOG_Bean b = view(new LogView()).getFM_CONNECTLOG();
		// Paging goes through searchParam, so the grid returns at most two rows while getRowCount
		// reports the full count.
		b.searchParam.putAll(map("first", 0, "pageSize", 2));
		assertEquals(2, b.getGridList().size());
		assertEquals(count("SELECT COUNT(*) FROM FM_CONNECTLOG"), b.getRowCount());
		LogPrgmView v = view(new LogPrgmView());
		List<Map> sum = v.getService().selectList("FM_CONNECTLOG_SUM", new HashMap());
		// Summary ids come back as BigDecimal, so the filter compares them with a BigDecimal.
		Map prgm = sum.stream().filter(m -> new BigDecimal(112).equals(m.get("PRGM_ID"))).findFirst().get();
		assertEquals(sum.size(), v.getFM_CONNECTLOG_SUM().getRowCount());
		// The summary row itself, used as the condition, must return as many detail rows as its
		// CNT.
		assertEquals(((Number) prgm.get("CNT")).intValue(), v.getService().selectList("FM_CONNECTLOG", prgm).size());
	}

	@Test
	public void menuTreeSavesReloadsTheCacheAndReorders() throws Exception {
		MenuView.FM_MENU_Bean b = view(new MenuView()).getFM_MENU();
		TreeNode root = b.getTreeList();
		assertEquals(2, root.getChildren().size()); // home 28, admin 3
		// Tree keys are BigDecimal ids from the database, so lookups must use BigDecimal rather
		// than Integer.
		b.setSelRow(b.treeMap.get(new BigDecimal(41)));
		b.insertChild();
		b.selRow.putAll(map("MENU_NM", "바로가기", "PRGM_ID", 203));
		b.save();
		assertNotNull(CacheManager.getMenu(((Number) b.selRow.get("ID")).intValue()));
		MenuService s = ctx.getBean(MenuService.class);
		// An empty PRGM_ID clears the program link; COUNT(PRGM_ID) counts only non-null values.
		s.updateFromPlugin(b, map("ID", b.selRow.get("ID"), "PRGM_ID", ""), null); // as /menu_clear_prgm
		assertEquals(0, count("SELECT COUNT(PRGM_ID) FROM FM_MENU WHERE ID = " + b.selRow.get("ID")));
		// The third argument picks the placement, so modes 1 and 2 reorder menu 6 within parent
		// 40, while mode 3 moves it to the end of menu 42's children.
		s.reorder(new BigDecimal(6), new BigDecimal(4), 1); // before
		assertEquals("[6, 4, 5, 7, 8, 9]", ids(40));
		s.reorder(new BigDecimal(6), new BigDecimal(9), 2); // after
		assertEquals("[4, 5, 7, 8, 9, 6]", ids(40));
		s.reorder(new BigDecimal(6), new BigDecimal(42), 3); // under
		assertEquals("[18, 19, 20, 21, 6]", ids(42));
		try {
			// Moving a menu under itself must throw; any exception type is accepted.
			s.reorder(new BigDecimal(6), new BigDecimal(6), 3);
			fail();
		} catch (Exception e) {
		}
	}

	String ids(int parent) throws Exception {
		return ids("SELECT ID FROM FM_MENU WHERE PARENT_ID = " + parent + " ORDER BY MENU_ORDER, ID").toString();
	}

	@Test
	public void myMenuTakesProgramsOnlyAndTheLayoutReadsThem() throws Exception {
		MyMenuView v = view(new MyMenuView());
		MyMenuView.FM_MENU_Bean b = v.getFM_MENU();
		b.getTreeList();
		b.setSelRow(b.treeMap.get(new BigDecimal(41))); // a folder
		try {
			// Dropping a folder into the favourites must be refused with a MessageException.
			b.addMyMenuDrop(null);
			fail();
		} catch (MessageException e) {
		}
		Map prgm = b.treeMap.get(new BigDecimal(12));
		prgm.put("USER_ID", UserVO.getUser().getUserId());
		v.getService().addMyMenu(prgm);
		assertEquals(1, v.getFM_MY_MENU().getGridList().size());
		List<Integer> layout = ctx.getBean(UserMenuService.class).selectMyMenuListFromUser(map("USER_ID", "1", "BY_PASS_COMMON_PARAM", "Y"));
		assertTrue(layout.contains(12));
		// a favourite that the shared menu cache does not hold (yet) is left out, the rest is built
		CacheManager.getMenu(1);
		sql("INSERT INTO FM_MENU (ID, PARENT_ID, MENU_NM, PRGM_ID) VALUES (99, 41, 'new', 203)");
		v.getService().addMyMenu(map("USER_ID", "1", "ID", 99));
		UserMenuManagerImpl manager = new UserMenuManagerImpl();
		// A manager made with new, outside Spring, must still rebuild the favourites and find menu
		// 12 while 99 is skipped.
		manager.reloadMyMenu();
		assertNotNull(manager.getMyMenu(12));
		// Removes the extra favourite and menu so that later tests see the seeded menu tree.
		sql("DELETE FROM FM_MY_MENU WHERE MENU_ID = 99");
		sql("DELETE FROM FM_MENU WHERE ID = 99");
	}

	@Test
	public void teamUserRowsSetAndClearTheUsersTeam() throws Exception {
		Map tu = map("LOGIN_ID", "tu", "USER_NM", "Team user");
		ctx.getBean(UserService.class).insert("FM_USER", new String[] { "USER_ID" }, tu);
		TeamUserView v = view(new TeamUserView());
		v.getFM_TEAM().getTreeList();
		v.getFM_TEAM().setSelRow(v.getFM_TEAM().treeMap.get(new BigDecimal(301002)));
		// The selection was already set with setSelRow, so a null event is passed; the cast picks
		// the NodeSelectEvent overload.
		v.getFM_TEAM().onRowSelect((NodeSelectEvent) null);
		v.getFM_USER().insertRow();
		v.getFM_USER().selRow.put("USER_ID", tu.get("USER_ID"));
		// Updating the team together with the member grid attaches the pending user to the team.
		v.getService().update(false, "FM_TEAM", new String[] { "TEAM_CD" }, v.getFM_TEAM().selRow, v.getFM_USER()); // FM_TEAM.save()
		v.getFM_USER().reload();
		List<Map> members = v.getFM_USER().getGridList();
		Map row = members.stream().filter(m -> "tu".equals(m.get("LOGIN_ID"))).findFirst().get();
		v.getFM_USER().setSelRow(row);
		// Deleting a member here takes the row off the grid but keeps the user and only clears its
		// team, as the count checks.
		v.getFM_USER().delete();
		assertEquals(members.size() - 1, v.getFM_USER().getGridList().size());
		assertEquals(1, count("SELECT COUNT(*) FROM FM_USER WHERE LOGIN_ID = 'tu' AND TEAM_CD IS NULL"));
	}

	@Test
	public void teamRoleGivesMembersTheRoleProgramsAndTheRightsScreenCopiesThem() throws Throwable {
		TeamRoleView v = view(new TeamRoleView());
		v.getFM_TEAM().getTreeList();
		v.getFM_TEAM().setSelRow(v.getFM_TEAM().treeMap.get(new BigDecimal(301002)));
		v.getFM_TEAM().onRowSelect((NodeSelectEvent) null);
		v.getFM_TEAM_ROLE().insertRow();
		v.getFM_TEAM_ROLE().selRow.put("ROLE_ID", 2);
		// Gives role 2 a program row for program 110, so that attaching the role to the team has a
		// right to hand to members.
		dao.insert("com.evlanor.fm.admin.role.Role.insert_FM_ROLE_PRGM",
				map("ROLE_ID", 2, "PRGM_ID", 110, "SELECT_YN", "Y", "INSERT_YN", "N", "UPDATE_YN", "N", "DELETE_YN", "N", "PRINT_YN", "N"));
		v.getService().update(false, "FM_TEAM", new String[] { "TEAM_CD" }, v.getFM_TEAM().selRow, v.getFM_TEAM_ROLE());
		// User 2 is expected to belong to team 301002 and so receives program 110 under role 2.
		assertEquals(1, count("SELECT COUNT(*) FROM FM_USER_PRGM WHERE USER_ID = '2' AND PRGM_ID = 110 AND ROLE_ID = 2"));
		// rights screen: the team's role rights the member lacks, copied and saved for it
		TeamUserRoleView r = view(new TeamUserRoleView());
		// Removes that right again so the rights screen lists it as one the member lacks.
		dao.delete("com.evlanor.fm.admin.teamUserRole.TeamUserRole.delete_FM_USER_PRGM_SUB", map("USER_ID", "2", "PRGM_ID", 110, "ROLE_ID", 2));
		r.getFM_USER_PRGM().searchParam.putAll(map("TEAM_CD", 301002, "USER_ID", "2"));
		List<Map> lacking = r.getFM_USER_PRGM().getGridList();
		assertEquals("I", lacking.get(0).get("IDU"));
		Map copy = lacking.get(0);
		copy.put("USER_ID", "2");
		// Saving the copied row for user 2 restores the right, which the SUB grid must show after
		// reload.
		r.getService().insertByQueryKey("insert_FM_USER_PRGM_SUB", copy);
		r.getFM_USER_PRGM_SUB().searchParam.put("USER_ID", "2");
		r.getFM_USER_PRGM_SUB().reload();
		assertTrue(r.getFM_USER_PRGM_SUB().getGridList().toString().contains("PRGM_ID=110"));
		// deleting the team role removes the members' user roles
		sql("INSERT INTO FM_USER_ROLE VALUES ('2', 1)");
		// The delete is called through reflection with the team and role key and must also remove
		// role 1 from the team's members.
		call(v.getService(), v.getService().getClass(), "deleteDBTable", "FM_TEAM_ROLE", map("TEAM_CD", 301002, "ROLE_ID", 1));
		assertEquals(0, count("SELECT COUNT(*) FROM FM_USER_ROLE WHERE USER_ID = '2' AND ROLE_ID = 1"));
	}

}

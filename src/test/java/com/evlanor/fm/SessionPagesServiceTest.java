/*
 * Tests that start the root context over an in-memory database, sign in once as the plain user and
 * call three services directly. They check that account lookups stay on the user's own row, that
 * the notice board lists, writes and counts hits, and that query-key lookups return team lists and
 * duplicate counts.
 */
package com.evlanor.fm;

import static com.evlanor.TestContext.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlanor.TestContext;
import com.evlanor.fm.composite.CompositeService;
import com.evlanor.fm.security.useredit.UserEditService;
import com.evlanor.fm.usernotice.UserNoticeService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The statements of the own-account, notice-board and page-helper services, as the plain user. */
public class SessionPagesServiceTest {
	static ClassPathXmlApplicationContext ctx;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("sessionPagesTest");
		// The sign-in lasts for every test in the class, and the assertions expect this account's
		// user id to be 2.
		TestContext.signIn(ctx, "user", "user1234");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void ownAccountRowOnly() throws Exception {
		UserEditService service = ctx.getBean(UserEditService.class);
		assertEquals("user", service.selectInfoMap("FM_USER", map()).get("LOGIN_ID"));
		assertTrue(service.validationUserInfo(map("USER_ID", "2")));
		assertFalse(service.validationUserInfo(map("USER_ID", "1")));
	}

	@Test
	public void noticesListOpenAndWrite() throws Exception {
		UserNoticeService service = ctx.getBean(UserNoticeService.class);
		Map row = map("TITLE", "mine", "CONTENTS", "text");
		service.insert("FM_NOTICE", new String[] { "ID" }, row);
		List<Map> list = service.selectList("FM_NOTICE", map("IS_USER", "Y"));
		assertEquals(3, list.size());
		// The insert writes the generated ID back into row, which is used to read it again; its
		// author must be the signed-in user's id.
		assertEquals("2", ((Map) service.selectInfo("FM_NOTICE", map("ID", row.get("ID")))).get("INS_ID"));
		service.increaseHits(map("ID", 1));
		// The read count comes back as BigDecimal, so the expected value must be a BigDecimal for
		// equals to pass.
		assertEquals(new BigDecimal(1), ((Map) service.selectInfo("FM_NOTICE", map("ID", 1))).get("READ_CNT"));
		assertEquals(1, service.getTopNoticeList().size());
	}

	@Test
	public void teamChoicesAndDuplicateCheck() throws Exception {
		CompositeService service = ctx.getBean(CompositeService.class);
		assertEquals(1, service.selectListByQueryKey("selectTeamList", map()).size());
		assertEquals(1, service.selectListByQueryKey("selectChildrenList", map("PARENT_CD", 1)).size());
		assertEquals(1, service.selectCountByQueryKey("duplicationCheck", map("TNAME", "FM_USER", "KEY", "EMAIL", "VALUE", "user@localhost")));
		// The duplicate check takes a table, column and value; an address not yet stored counts
		// zero.
		assertEquals(0, service.selectCountByQueryKey("duplicationCheck", map("TNAME", "FM_USER", "KEY", "EMAIL", "VALUE", "new@localhost")));
	}
}

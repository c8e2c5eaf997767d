/*
 * Sends proxied GET requests through FMPhaseListener.doPostHandle_main as the signed-in "user",
 * whose UserVO gets a UserMenuManagerImpl shared by all tests. get builds the request and
 * response, binds the request to the thread, and records any send call into answer. remoteAddr and
 * agent are instance fields, so they reset for each test, while user, menu state and database rows
 * carry over. logRows counts FM_CONNECTLOG rows, which show whether a request was logged.
 */
package com.evlanor.fm.security.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evlanor.TestContext;
import com.evlanor.fm.mvc.security.UserMenuManagerImpl;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.usermenu.UserMenuService;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.primefaces.model.menu.MenuModel;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/** Menu handling of a page request (FMPhaseListener.doPostHandle_main) and the my menu it redirects home to. */
public class FMPhaseListenerTest {
	static ClassPathXmlApplicationContext ctx;
	static UserVO user;
	static JdbcTemplate db;
	/**
	 * Keyed by method name, such as sendRedirect or sendError; the value is the first argument,
	 * either the URL or the status code.
	 */
	Map<String, Object> answer = new HashMap<String, Object>();
	/**
	 * The default remote address is the JVM's loopback address, and agent starts null, so no
	 * User-Agent header is sent.
	 */
	String remoteAddr = InetAddress.getLoopbackAddress().getHostAddress(), agent;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("menuTest");
		TestContext.signIn(ctx, "user", "user1234");
		user = UserVO.getUser();
		user.setUserMenuManager(new UserMenuManagerImpl());
		db = new JdbcTemplate(ctx.getBean(DataSource.class));
	}

	@AfterClass
	public static void stop() {
		// Unbinds the request that get left on the thread.
		RequestContextHolder.resetRequestAttributes();
		ctx.close();
	}

	/** a GET of uri (from X-Forwarded-For when given); the redirect or error goes to answer */
	void get(String uri, String forwardedFor) {
		// The session proxy answers null to every method.
		Object session = Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpSession.class }, (p, m, a) -> null);
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, (p, m, a) -> {
			switch (m.getName()) {
			case "getContextPath": return "";
			case "getRequestURI": return uri;
			case "getRemoteAddr": return remoteAddr;
			case "getSession": return session;
			// Only X-Forwarded-For and User-Agent headers are answered; any other header is null.
			case "getHeader": return "X-Forwarded-For".equals(a[0]) ? forwardedFor : "User-Agent".equals(a[0]) ? agent : null;
			default: return null;
			}
		});
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, (p, m, a) -> {
			if (m.getName().startsWith("send")) answer.put(m.getName(), a[0]);
			return null;
		});
		// Binds the request to the thread before the listener runs, so anything that reads the
		// current request through RequestContextHolder sees this one.
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(req));
		new FMPhaseListener().doPostHandle_main(req, res);
	}

	int logRows() {
		return db.queryForObject("SELECT COUNT(*) FROM FM_CONNECTLOG", Integer.class);
	}

	@Test
	public void pageChangeSelectsHighlightsAndLogsOnce() throws Exception {
		// Clearing the selection makes the first GET count as a page change.
		user.getUserMenuManager().setSelectedMenu(null);
		int before = logRows();
		get("/user/userEdit.xhtml", null);
		get("/user/userEdit.xhtml", null);
		// Two GETs of the same page add only one log row; repeating a page is not logged again.
		assertEquals(before + 1, logRows());
		// The page selects menu 30, marks it menu-selected, and sets the selected top-level menu
		// to 28.
		assertEquals(30, user.getUserMenuManager().getSelectedMenu().getMenuId());
		assertEquals("menu-selected", user.getUserMenuManager().getSelectedMenu().getStyleClass());
		assertEquals(28, user.getUserMenuManager().getSelectedFirstMenu());
		get("/home/home.xhtml", null);
		assertEquals(before + 2, logRows());
		// Moving to another page clears menu 30's highlight and logs a second row.
		assertNull(user.getUserMenuManager().findMenuById(30).getStyleClass());
	}

	@Test
	public void homeGoesToTheFirstMyMenuEntry() throws Exception {
		UserMenuService service = ctx.getBean(UserMenuService.class);
		Map p = new HashMap();
		p.put("USER_ID", user.getUserId());
		p.put("MENU_ID", 31);
		// Adds menu 31, whose page is /usernotice/userNotice.xhtml as the redirect below shows, to
		// the user's my menu, then reloads it so the manager sees the change.
		service.addMyMenu(p);
		user.getUserMenuManager().reloadMyMenu();
		assertEquals(1, ((MenuModel) user.getUserMenuManager().getLeftMyMenuModel()).getElements().size());
		user.getUserMenuManager().setSelectedMenu(null);
		int logs = logRows();
		get("/home/home.xhtml", null);
		assertEquals("/usernotice/userNotice.xhtml", answer.get("sendRedirect"));
		assertEquals(logs, logRows()); // the redirect ends the request: no menu handling, no log
		answer.clear();
		// With an iPhone agent, "/" goes to the mobile home, and the mobile home itself is not
		// redirected. remove also clears the entry for the next check.
		agent = "Mozilla/5.0 (iPhone)";
		get("/", null);
		assertEquals("/home/mobile/home.xhtml", answer.remove("sendRedirect"));
		get("/home/mobile/home.xhtml", null);
		assertNull(answer.get("sendRedirect"));
		agent = null;

		// With the my menu empty again, home stays put.
		service.removeMyMenu(p);
		user.getUserMenuManager().reloadMyMenu();
		answer.clear();
		get("/home/home.xhtml", null);
		assertNull(answer.get("sendRedirect"));

		// With menu 29 in the my menu, home is not redirected, but "/" redirects to
		// /home/home.xhtml.
		p.put("MENU_ID", 29);
		service.addMyMenu(p);
		user.getUserMenuManager().reloadMyMenu();
		get("/home/home.xhtml", null);
		assertNull(answer.get("sendRedirect"));
		get("/", null);
		assertEquals("/home/home.xhtml", answer.get("sendRedirect"));
		service.removeMyMenu(p);
		user.getUserMenuManager().reloadMyMenu();
	}

	@Test
	public void internalOnlyMenuRefusesOtherAddresses() {
		// Menu entries are maps; this marks menu 31 internal only, and the mark is reset to N at
		// the end.
		user.getUserMenuManager().findMenuById(31).put("INTERNAL_ONLY", "Y");
		get("/usernotice/userNotice.xhtml", null);
		// A bracketed IPv6 loopback is still allowed, but an X-Forwarded-For of "unknown" is
		// redirected to access_denied.
		remoteAddr = "[0:0:0:0:0:0:0:1]";
		get("/usernotice/userNotice.xhtml", null);
		assertNull(answer.get("sendRedirect"));
		get("/usernotice/userNotice.xhtml", "unknown");
		assertEquals("/login/access_denied.xhtml", answer.get("sendRedirect"));
		user.getUserMenuManager().findMenuById(31).put("INTERNAL_ONLY", "N");
	}

	@Test
	public void expiredOrMissingPasswordDateAnswers700() throws Exception {
		// Reaches PropertyManager's private static Properties to turn the password date check on.
		// The finally block turns it off again, so other tests are not affected.
		Field f = PropertyManager.class.getDeclaredField("props");
		f.setAccessible(true);
		Properties props = (Properties) f.get(null);
		props.setProperty("password.security.chkPasswordDate", "true");
		try {
			// 91L keeps the arithmetic in long. 91 × 24 × 3600 × 1000 = 7,862,400,000 overflows
			// int, which tops out at 2,147,483,647.
			user.put("PWD_CHG_TMS", new Date(System.currentTimeMillis() - 91L * 24 * 3600 * 1000));
			get("/user/userEdit.xhtml", null);
			assertEquals(700, answer.remove("sendError"));
			// A missing change date is treated like an expired one and also answers 700.
			user.put("PWD_CHG_TMS", null);
			get("/user/userEdit.xhtml", null);
			assertEquals(700, answer.remove("sendError"));
			// With a fresh date, neither the edit page nor the password_expire page gets an error.
			// The earlier removes emptied answer, so a null here covers both calls.
			user.put("PWD_CHG_TMS", new Date());
			get("/user/userEdit.xhtml", null);
			get("/error/password_expire.xhtml", null);
			assertNull(answer.get("sendError"));
		} finally {
			props.setProperty("password.security.chkPasswordDate", "false");
		}
	}
}

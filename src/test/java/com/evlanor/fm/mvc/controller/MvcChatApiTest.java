/*
 * Runs the REST-side services and controllers against one Spring context. The dashboard and file
 * attach services are created with new and autowired in start, so they use the context's beans and
 * database. stub builds JDK dynamic proxies whose return values come from a map keyed by method
 * name; requests, responses and multipart files are built this way. Expected counts, such as three
 * dashboard rows or the member ids, depend on the data seeded for the context, which the tests
 * change in place.
 */
package com.evlanor.fm.mvc.controller;

import static com.evlanor.TestContext.call;
import static com.evlanor.TestContext.map;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evlanor.TestContext;
import com.evlanor.fm.chat.ChatService;
import com.evlanor.fm.common.JSFViewController;
import com.evlanor.fm.mvc.service.DashboardMngService;
import com.evlanor.fm.mvc.service.FileAttachService;
import com.evlanor.fw.runtime.util.ListUtil;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.web.multipart.MultipartFile;

/** The REST-side services on the dashboard / file attach namespaces, chat statements, and /view.do refusals. */
public class MvcChatApiTest {
	static ClassPathXmlApplicationContext ctx;
	static DashboardMngService dashboard = new DashboardMngService();
	static FileAttachService files = new FileAttachService();

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("mvcChatTest");
		ctx.getAutowireCapableBeanFactory().autowireBean(dashboard);
		ctx.getAutowireCapableBeanFactory().autowireBean(files);
		TestContext.signIn(ctx, "admin", "admin1234");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	/** a stand-in whose methods answer from the map by name (else null), recording calls into it */
	static <T> T stub(Class<T> type, final Map answers) {
		// Any call with arguments stores its first argument under the method name plus "()", and a
		// repeated call overwrites it. The return value is looked up by the bare method name, and
		// an unknown name gives null. A method with a primitive return type therefore needs an
		// entry in the map, or unboxing the null throws NullPointerException.
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> {
			if (a != null) answers.put(m.getName() + "()", a[0]);
			return answers.get(m.getName());
		});
	}

	@Test
	public void listPagingSaveAndDeleteMulti() throws Exception {
		// A page size of 2 starting at index 2 of three seeded rows leaves one row. list_count
		// ignores paging and still gives 3.
		Map page = map("pageSize", 2, "first", 2);
		assertEquals(1, dashboard.list(page).size());
		assertEquals(3, dashboard.list_count(page));
		Map row = map("ITEM_NM", "new");
		dashboard.insertOrUpdate(row); // no key: insert, key filled in
		Object id = row.get("ITEM_ID");
		dashboard.insertOrUpdate(map("ITEM_ID", id, "ITEM_NM", "changed"));
		assertEquals("changed", dashboard.getInfo(map("ITEM_ID", id)).get("ITEM_NM"));
		// The id is spliced into the JSON unquoted, so it must be numeric. The JSON array is
		// turned into a list of maps for deleteMulti.
		dashboard.deleteMulti(ListUtil.makeJson2List("[{\"ITEM_ID\":" + id + "}]"));
		assertTrue(dashboard.getInfo(map("ITEM_ID", id)).isEmpty());
	}

	@Test
	public void fileAttachRoundTrip() throws Exception {
		byte[] bytes = "hello".getBytes("UTF-8");
		// getSize is given 5L so the boxed Long matches MultipartFile's long return type.
		MultipartFile f = stub(MultipartFile.class, map("getOriginalFilename", "a.txt", "getSize", 5L, "getBytes", bytes));
		// The same file is passed twice, giving two attachments for table FM_DASHBOARD and id 1;
		// the second gets SEQ 2.
		files.insert("FM_DASHBOARD", 1, Arrays.asList(f, f));
		Map key = map("TABLE_NM", "FM_DASHBOARD", "ID", "1");
		assertEquals(2, files.list(key).size());
		key.put("SEQ", "2");
		assertArrayEquals(bytes, (byte[]) files.getInfo(key).get("FILE_CONTENT"));
		files.delete(key);
		// The key still holds SEQ 2, yet one row is listed after that attachment is deleted, so
		// list filters only by table and id.
		assertEquals(1, files.list(key).size());
	}

	@Test
	public void dashboardUpdate() throws Exception {
		DashboardMngController c = new DashboardMngController();
		c.service = dashboard;
		// An empty parameter enumeration means the controller sees no extra request parameters.
		HttpServletRequest req = stub(HttpServletRequest.class, map("getParameterNames", Collections.emptyEnumeration()));
		c.updateSelectDashboard(req, null, "1,3");
		c.updateSelectDashboard(req, null, "3,2");
		c.updateDashboardSeq(req, null, "{\"param\":[{\"ITEM_ID\":2,\"SEQ\":5}]}");
		String sel = "";
		// Builds ITEM_ID, SEL_YN and SEQ for each row. A null SEQ prints as "null" through string
		// concatenation, but SEL_YN is dereferenced, so every row must have it.
		for (Map r : (List<Map>) dashboard.list(new HashMap()))
			sel += r.get("ITEM_ID") + r.get("SEL_YN").toString() + r.get("SEQ") + " ";
		// After "1,3" and then "3,2", item 1 ends up deselected with no SEQ. SEQ 5 for item 2
		// comes from the JSON update.
		assertEquals("1Nnull 2Y5 3Y2 ", sel);
	}

	@Test
	public void chatRoomFoundOrMadeAndMessage() throws Throwable {
		ChatService chat = ctx.getBean(ChatService.class);
		Map room = map("MEM_ID", "2");
		// No room exists yet for member 2. insertRoom must write ROOM_ID back into the map, since
		// the next lines compare against it.
		assertNull(chat.findRoomByMemId(room));
		chat.insertRoom(room);
		Object roomId = chat.findRoomByMemId(map("MEM_ID", "2")).get("ROOM_ID");
		assertEquals(room.get("ROOM_ID").toString(), roomId.toString());
		chat.insertMsg(map("ROOM_ID", roomId, "MSG", "hi"));
		List<Map> msgs = chat.getMsgList(map("ROOM_ID", roomId));
		assertEquals("hi", msgs.get(0).get("MSG"));
		// Two members are listed for the room, and the room list shows their ids as "1,2".
		assertEquals(2, chat.getMemberList(map("ROOM_ID", roomId)).size());
		assertEquals("1,2", ((Map) chat.getRoomList(new HashMap()).get(0)).get("MEM_ID_LIST"));
		// ids made in the same millisecond still differ
		Set<Object> ids = new HashSet<Object>();
		// getMsgId and getRoomId are private, so they are called by reflection. 100 distinct
		// values from 50 calls each means no id repeats, including across the two generators.
		for (int i = 0; i < 50; i++) {
			ids.add(call(chat, ChatService.class, "getMsgId"));
			ids.add(call(chat, ChatService.class, "getRoomId"));
		}
		assertEquals(100, ids.size());
	}

	@Test
	public void pushWithoutItsServerLeavesNoVertxThreads() throws Exception {
		// Binding to port 0 and closing right away yields a port number where connections are
		// refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("WebPushHost", "localhost");
		System.setProperty("WebPushPort", String.valueOf(closed.getLocalPort()));
		try {
			ChatService chat = ctx.getBean(ChatService.class);
			// SendThread is an inner class of the service; run is called directly, so the send
			// happens on the test thread.
			chat.new SendThread(map("MSG", "hi"), new String[] { "1" }).run();
			// Polls for up to 10 s, because event loop threads may take a moment to stop after the
			// failed connect.
			long end = System.currentTimeMillis() + 10000;
			while (vertxThreads() > 0 && System.currentTimeMillis() < end)
				Thread.sleep(100);
			assertEquals(0, vertxThreads());
		} finally {
			System.clearProperty("WebPushHost");
			System.clearProperty("WebPushPort");
		}
	}

	static long vertxThreads() {
		// Counts live threads whose names begin with the vert.x event loop prefix.
		return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("vert.x-eventloop")).count();
	}

	@Test
	public void viewRefusesHiddenPaths() throws Exception {
		// The paths cover WEB-INF, META-INF, escaping the root with "..", and a lower-case web-inf
		// reached through "..". Each must produce sendError(404), which the proxy records under
		// "sendError()".
		for (String id : new String[] { "/WEB-INF/web.xml", "META-INF/x", "/a/../../x", "/home/../web-inf/web.xml" }) {
			Map calls = new HashMap();
			new JSFViewController().view(id, null, stub(HttpServletResponse.class, calls));
			assertEquals(id, 404, calls.get("sendError()"));
		}
	}
}

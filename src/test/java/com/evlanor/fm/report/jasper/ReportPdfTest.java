/*
 * Checks that JasperReports and DynamicReport output are PDFs that contain the data given to them.
 * pdf decodes the bytes one character per byte and requires the %PDF header. rows supplies the
 * same two in-memory rows to both tests. The first test drives JasperReportUtil through proxied
 * servlet objects, then from a report VO, then with a missing template. The second test feeds
 * DynamicReport a List and then a JSONArray.
 */
package com.evlanor.fm.report.jasper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlanor.TestContext;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The PDFs are written uncompressed (Document.compress), so the rows' text is in the bytes. */
public class ReportPdfTest {
	static ClassPathXmlApplicationContext ctx;
	/**
	 * A relative path, so it resolves against the working directory; tests must run from the
	 * project root.
	 */
	static final String JRXML = "src/main/webapp/reports/user_list.jrxml";

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("reportPdfTest");
		// A static flag; it stays off for the rest of the JVM, since stop does not restore it.
		com.lowagie.text.Document.compress = false;
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	static String pdf(ByteArrayOutputStream out) throws Exception {
		// ISO-8859-1 maps every byte to one character, so decoding never fails or drops bytes
		// before the searches.
		String s = new String(out.toByteArray(), "ISO-8859-1");
		assertTrue(s.startsWith("%PDF"));
		return s;
	}

	static List<Map<String, Object>> rows() {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String id : new String[] { "alice", "bob" }) {
			Map<String, Object> r = new HashMap<String, Object>();
			r.put("LOGIN_ID", id);
			// USER_NM is the upper-cased id plus " Kim", which lets the assertions tell the login
			// column from the name column.
			r.put("USER_NM", id.toUpperCase() + " Kim");
			rows.add(r);
		}
		return rows;
	}

	@Test
	public void jasperFromRowsAndFromDB() throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final Map headers = new HashMap();
		// a request whose web root is src/main/webapp, a response that keeps its headers and body
		InvocationHandler h = new InvocationHandler() {
			public Object invoke(Object p, Method m, Object[] a) {
				if (m.getName().equals("getHeader")) return "Mozilla/5.0";
				if (m.getName().equals("getRealPath")) return "src/main/webapp";
				// Setters are recorded under the method name, plus the first argument when there
				// are two, with the last argument as the value. For example,
				// setHeader("Content-Disposition", v) is stored as "setHeaderContent-Disposition"
				// and setContentType(v) as "setContentType".
				if (m.getName().startsWith("set")) headers.put(m.getName() + (a.length > 1 ? a[0] : ""), a[a.length - 1]);
				if (m.getName().equals("getOutputStream")) return new ServletOutputStream() {
					public void write(int b) { out.write(b); }
					public boolean isReady() { return true; }
					public void setWriteListener(WriteListener l) { }
				};
				// Other methods that return an interface get a new proxy with this same handler,
				// so chained calls do not return null. Everything else returns null.
				return m.getReturnType().isInterface() ? Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { m.getReturnType() }, this) : null;
			}
		};
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletRequest.class }, h);
		HttpServletResponse res = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { HttpServletResponse.class }, h);
		JasperReportUtil.downloadPdf(req, res, null, rows(), "user_list.jrxml", "users");
		assertEquals("application/pdf", headers.get("setContentType"));
		// The last argument "users" becomes the attachment file name users.pdf.
		assertEquals("attachment;filename=users.pdf", headers.get("setHeaderContent-Disposition"));
		String s = pdf(out);
		assertTrue(s.contains("alice") && s.contains("BOB Kim") && s.contains("User list"));

		// With null data, the report draws its rows from the database, as the check for the seeded
		// logins shows.
		JasperReportVO vo = new JasperReportVO(new HashMap<String, Object>(), null);
		vo.setJrxmlPath(JRXML);
		// The stream is cleared so that only the second PDF is searched.
		out.reset();
		JasperReportUtil.createPdfStream(vo, out);
		s = pdf(out);
		assertTrue(s.contains("admin") && s.contains("user"));

		// A template file that does not exist must raise JRException; the stream is not checked
		// afterwards.
		vo.setJrxmlPath("src/main/webapp/reports/missing.jrxml");
		try {
			JasperReportUtil.createPdfStream(vo, out);
			fail();
		} catch (JRException e) {
		}
	}

	@Test
	public void dynamicReportBothOverloads() throws Exception {
		DynamicReport r = new DynamicReport();
		r.setTitle("Members");
		// org.json accepts unquoted keys and single-quoted values. headerName is the column title
		// and field is the map key read from each row.
		r.setColumnInfo(new JSONArray("[{headerName:'Login',field:'LOGIN_ID'},{headerName:'Name',field:'USER_NM'}]"));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		r.genReport(out, (List) rows());
		String s = pdf(out);
		assertTrue(s.contains("Members") && s.contains("Login") && s.contains("alice") && s.contains("BOB Kim"));

		out = new ByteArrayOutputStream();
		// new JSONArray(collection) wraps each map as a JSONObject, covering the JSON overload of
		// genReport.
		r.genReport(out, new JSONArray(rows()));
		s = pdf(out);
		assertTrue(s.contains("Members") && s.contains("Name") && s.contains("bob") && s.contains("ALICE Kim"));
	}
}

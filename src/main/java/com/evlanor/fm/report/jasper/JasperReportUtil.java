/*
 * Fills a JRXML report template and exports it as PDF, either from in-memory rows or through a
 * JDBC connection taken from the Spring "dataSource" bean. downloadPdf drives the usual path.
 * createJasperReportVO resolves the template and subreport directory against the report base
 * directory, and getDownFileName encodes the attachment name. createPdfStream then compiles, fills
 * and exports. JasperReportVO carries the parameters, rows, template path and database flag
 * between these steps.
 */
package com.evlanor.fm.report.jasper;

import com.evlanor.fm.report.jasper.exception.EvlanorReportFolderNotExistsException;
import com.evlanor.fw.runtime.util.PropertyManager;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import net.sf.jasperreports.engine.DefaultJasperReportsContext;
import net.sf.jasperreports.engine.JRPropertiesUtil;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.data.JRMapCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.export.SimpleExporterInput;
import net.sf.jasperreports.export.SimpleOutputStreamExporterOutput;

public class JasperReportUtil {
	public static void downloadPdf(HttpServletRequest request, HttpServletResponse response, Map param, List<Map<String, Object>> gridList, String reportPath, String fileName) throws Exception {
		ServletOutputStream sos = response.getOutputStream();
		
		// The headers are set before createPdfStream writes anything; once the response is
		// committed, later header changes would no longer reach the client.
		response.setContentType("application/pdf");
		
		JasperReportVO jasperReportVO = createJasperReportVO(request, param, gridList, reportPath);
		response.setHeader("Content-Disposition", "attachment;filename="+getDownFileName(request, fileName)+".pdf");
		createPdfStream(jasperReportVO, sos);
	}
	
	public static JasperReportVO createJasperReportVO(HttpServletRequest request
					         				   	     , Map<String, Object> parameters
					         				   	     , List<Map<String, Object>> dataSources
					         				   	     , String jrxmlPath) {
		
		// A null map is replaced so that SUBREPORT_DIR can always be added. A map supplied by the
		// caller is changed in place.
		if (parameters == null) {
			parameters = new HashMap<String, Object>();
		}
		
		// For example, "sales/monthly.jrxml" gives pos 5, so SUBREPORT_DIR becomes the base
		// directory plus "sales/". With no slash, pos is -1, substring(0, 0) is empty and
		// SUBREPORT_DIR is the base directory alone.
		int pos = jrxmlPath.lastIndexOf("/");
		
		parameters.put("SUBREPORT_DIR", getReportBaseDir(request) + jrxmlPath.substring(0, pos+1));
		
		JasperReportVO jasperReportVo = new JasperReportVO(parameters, dataSources);
		// The base directory is looked up again here, and its existence check runs a second time.
		jasperReportVo.setJrxmlPath(getReportBaseDir(request) + jrxmlPath);
		
		return jasperReportVo;
	}
	public static String getReportBaseDir(HttpServletRequest request) {
		// The report_base_dir property wins over the fallback of the webapp root plus "/reports/".
		// Paths are joined by plain concatenation, so the property value needs a trailing
		// separator.
		String reportBaseDir = PropertyManager.getString("report_base_dir", request.getServletContext().getRealPath("/") + "/reports/");
		//리포트 파일 서비스 폴더가 존재한지 체크
		File file = new File(reportBaseDir);
		try {
			// A missing folder is only reported on the error stream, and the path is returned
			// either way.
			if (!file.exists()) {
				throw new EvlanorReportFolderNotExistsException("\ufffd\u0634\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\u02bd\ufffd\ufffd\u03f4\ufffd. \n"
						+ "fliconz.porperties \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd report_base_dir \ufffd\ufffd\ufffd\ufffd \u022e\ufffd\ufffd\ufffd\u03fc\ufffd\ufffd\ufffd.\n"
						+ "\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd=[" + reportBaseDir + "]"
						);
			}
		} catch (EvlanorReportFolderNotExistsException e) {
			e.printStackTrace();
		}
		
		return reportBaseDir;
	}
	
	
	/**
	 * Fill and export exceptions are printed and rethrown to the caller.
	 */
	public static void createPdfStream(JasperReportVO jasperReportVo, OutputStream outputStream) throws Exception {
	
		ByteArrayOutputStream byteArrayOutputStream = null;
		
		try {
			JasperPrint jasperPrint = getJasperPrint(jasperReportVo);

		    JRPdfExporter exporter = new JRPdfExporter();
		    
		    // The exporter writes the PDF straight into outputStream, which this method does not
		    // close.
		    exporter.setExporterInput(new SimpleExporterInput(jasperPrint));
		    exporter.setExporterOutput(new SimpleOutputStreamExporterOutput(outputStream));
		    exporter.exportReport();   
		    
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    outputStream.write(byteArrayOutputStream.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (byteArrayOutputStream != null) {
				byteArrayOutputStream.close();
			}
		}
	  
	}
	
	public static String getDownFileName(HttpServletRequest request, String fileName) throws Exception {
		String browser = request.getHeader("User-Agent");  
	    // Internet Explorer, detected by "MSIE" or "Trident", gets percent-encoded UTF-8 with "+"
	    // turned into "%20", since URLEncoder encodes a space as "+". So "a b" becomes "a%20b".
	    // Other browsers get the UTF-8 bytes reread as ISO-8859-1, so each byte goes out unchanged
	    // in the header. A request without a User-Agent makes browser null and throws here.
	    if (browser.contains("MSIE") || browser.contains("Trident")){  
	    	fileName = URLEncoder.encode(fileName, "UTF-8").replaceAll("\\+", "%20");  
	    } else {  
	    	fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");  
	    }
	    return fileName;
	}
	
	/**
	 * The JRXML is compiled again on every call. If filling from the database fails, the error is
	 * printed and rethrown.
	 */
	private static JasperPrint getJasperPrint(JasperReportVO jasperReportVo ) throws Exception {
		JasperReportsContext jasperReportsContext = DefaultJasperReportsContext.getInstance();
		JRPropertiesUtil jrPropertiesUtil = JRPropertiesUtil.getInstance(jasperReportsContext);
		// This changes the shared default context, so for every report in the JVM a font missing
		// from the system no longer stops the fill.
		jrPropertiesUtil.setProperty("net.sf.jasperreports.awt.ignore.missing.font", "true");
		
		JasperReport jasperReport = JasperCompileManager.compileReport(jasperReportVo.getJrxmlPath());
		
		JasperPrint jasperPrint = null;
		if (!jasperReportVo.isUseDB()) {
			// Each map becomes one detail row, with its keys matched to the template's field
			// names.
			JRMapCollectionDataSource dataSource = new JRMapCollectionDataSource(jasperReportVo.getDataSources());
			jasperPrint = JasperFillManager.fillReport(jasperReport, jasperReportVo.getParameters(), dataSource);
		} else {
			DataSource ds = (DataSource) SpringBeanUtil.getBean("dataSource");
			// The template's own query runs on this connection, and the finally block closes it
			// whether the fill succeeds or throws.
			Connection conn = ds.getConnection(); 
			try {
				jasperPrint = JasperFillManager.fillReport(jasperReport, jasperReportVo.getParameters(), conn);
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			} finally {
				if ( !conn.isClosed()) {
					conn.close(); 
				}
			}
		}
	    
		return jasperPrint;
	}
	
}

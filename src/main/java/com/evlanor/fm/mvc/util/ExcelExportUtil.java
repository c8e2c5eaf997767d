package com.evlanor.fm.mvc.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 그리드 목록을 xlsx / csv로 내려준다.<br>
 * colDef는 그리드의 컬럼 정의 배열: {"field": 컬럼 키, "headerName": 제목} (DynamicReport와 같은 형식).
 */
public class ExcelExportUtil {

	String fileName;
	String[] fields;
	String[] titles;

	/**
	 * An entry without headerName is titled by its field.
	 */
	public ExcelExportUtil(String fileName, JSONArray colDef) {
		this.fileName = fileName;
		fields = new String[colDef.length()];
		titles = new String[colDef.length()];
		for (int i = 0; i < colDef.length(); i++) {
			JSONObject c = colDef.getJSONObject(i);
			fields[i] = c.getString("field");
			titles[i] = c.optString("headerName", fields[i]);
		}
	}

	public void export(List list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Workbook wb = new XSSFWorkbook();
		Sheet sheet = wb.createSheet();

		Row header = sheet.createRow(0);
		for (int i = 0; i < titles.length; i++) {
			header.createCell(i).setCellValue(titles[i]);
		}

		int idx = 1;
		for (Object o : list) {
			Map m = (Map) o;
			Row row = sheet.createRow(idx++);
			for (int i = 0; i < fields.length; i++) {
				Object value = m.get(fields[i]);
				// 숫자는 숫자 셀, null은 빈 문자열, 그 외는 문자열
				if (value instanceof Number) {
					row.createCell(i).setCellValue(((Number) value).doubleValue());
				} else {
					row.createCell(i).setCellValue(value == null ? "" : value.toString());
				}
			}
		}

		setHeader(request, response, "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
		OutputStream out = response.getOutputStream();
		wb.write(out);
		wb.close();
		out.flush();
	}

	/**
	 * UTF-8 with a byte order mark so that Excel reads Korean text; every value is quoted.
	 */
	public void exportCSV(List list, HttpServletRequest request, HttpServletResponse response) throws Exception {
		setHeader(request, response, "text/csv; charset=UTF-8", ".csv");
		PrintWriter out = response.getWriter();
		out.write('\ufeff');

		writeLine(out, titles);
		String[] values = new String[fields.length];
		for (Object o : list) {
			Map m = (Map) o;
			for (int i = 0; i < fields.length; i++) {
				Object value = m.get(fields[i]);
				values[i] = value == null ? "" : value.toString();
			}
			writeLine(out, values);
		}
		out.flush();
	}

	private void writeLine(PrintWriter out, String[] values) {
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				out.write(',');
			}
			out.write('"' + values[i].replace("\"", "\"\"") + '"');
		}
		out.write("\r\n");
	}

	/**
	 * IE gets the URL-encoded name, other browsers the UTF-8 bytes as ISO-8859-1 (as
	 * DefaultController does for attachments).
	 */
	private void setHeader(HttpServletRequest request, HttpServletResponse response, String contentType, String ext) throws IOException {
		String name = fileName + ext;
		String userAgent = request.getHeader("User-Agent");
		if (userAgent != null && userAgent.indexOf("MSIE") > -1) {
			name = URLEncoder.encode(name, "utf-8");
		} else {
			name = new String(name.getBytes("utf-8"), "iso-8859-1");
		}
		response.setContentType(contentType);
		response.setHeader("Content-Disposition", "attachment;filename=\"" + name + "\";");
	}

}

/*
 * Generates the mapper and dialog page for one popup into a zip. generateToZip loads the popup row
 * and its grid fields once and passes both to genMapper and genPage. Both outputs use the same
 * popup id in their statement ids and file names, and the page's bean choice depends on the popup
 * template.
 */
package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

/**
 * Popup 하나의 소스: namespace popup의 list_popup_<id> / listCount_popup_<id> (Popup<id>Mapper.xml)와
 * 그 검색 dialog page (popup/popup_<id>.xhtml). template 1은 PopupListView(목록), 그 외는 PopupPagingListView(페이징).<br>
 * dialog는 POPUP_ID(와 검색값)를 parameter로 열고, 행을 고르면 그 값을 window.opener.fmPopupSelected(args)로 넘긴다.
 */
public class GenPopupSource {
	public void generateToZip(BaseDAO dao, OutputStream out, String popupId) throws Exception {
		Map p = new HashMap();
		p.put("POPUP_ID", popupId);
		Map popup = dao.selectOne("com.evlanor.fm.Base.selectGenPopup", p);
		if (popup == null) throw new Exception("Popup not found: " + popupId);
		List<Map> fields = dao.selectList("com.evlanor.fm.Base.selectGenPopupFields", p);
		GenHelper.GenConfig conf = GenHelper.getInstance().getGenConfig();

		ZipOutputStream zip = new ZipOutputStream(out);
		// The page is written to popup/popup_<id>.xhtml under the web prefix, the same URL that
		// fmOpenPopup in program pages opens.
		GenAllSource.add(zip, conf.getPopupMapperPathPrefix() + "Popup" + popupId + "Mapper.xml", genMapper(popup, fields, popupId));
		GenAllSource.add(zip, conf.getWebAppPathPrefix() + "popup/popup_" + popupId + ".xhtml", genPage(popup, fields, popupId));
		zip.finish();
	}

	/**
	 * Every field becomes a selected column in field order; only SEARCH_YN = 'Y' fields add
	 * conditions, Text ones with LIKE and others with equality.
	 */
	String genMapper(Map popup, List<Map> fields, String id) {
		String table = (String) popup.get("TABLE_NM");
		StringBuilder cols = new StringBuilder(), where = new StringBuilder();
		for (Map f : fields) {
			String nm = (String) f.get("DB_FIELD_NM");
			cols.append(cols.length() == 0 ? "" : ", ").append(nm);
			if ("Y".equals(f.get("SEARCH_YN")))
				where.append("      <if test=\"").append(nm).append(" != null and ").append(nm).append(" != ''\">AND ").append(nm)
					.append("Text".equals(f.get("DATA_TYPE")) ? " LIKE '%' || #{" + nm + "} || '%'" : " = #{" + nm + "}").append("</if>\n");
		}
		// Sorts by ROW_KEY_FIELD_NM, else by the first field, else by column position 1 when there
		// are no fields.
		Object order = popup.get("ROW_KEY_FIELD_NM");
		if (order == null) order = fields.isEmpty() ? "1" : fields.get(0).get("DB_FIELD_NM");
		// Both statements include the same where fragment, so the list and its count always filter
		// alike; LIMIT is always present but applies only when pageSize is passed.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n"
			+ "<!-- popup " + id + ": " + GenAllSource.esc(popup.get("POPUP_NM")) + " (generated) -->\n"
			+ "<mapper namespace=\"popup\">\n"
			+ "  <sql id=\"where_popup_" + id + "\">\n    <where>\n" + where + "    </where>\n  </sql>\n"
			+ "  <select id=\"list_popup_" + id + "\" resultType=\"row\">\n"
			+ "    SELECT " + cols + " FROM " + table + " <include refid=\"where_popup_" + id + "\"/>\n"
			+ "     ORDER BY <choose><when test=\"orderClause != null\">${orderClause}</when><otherwise>" + order + "</otherwise></choose>\n"
			+ "    <if test=\"pageSize != null\">LIMIT #{pageSize} OFFSET #{first}</if>\n"
			+ "  </select>\n"
			+ "  <select id=\"listCount_popup_" + id + "\" resultType=\"int\">\n"
			+ "    SELECT COUNT(*) FROM " + table + " <include refid=\"where_popup_" + id + "\"/>\n"
			+ "  </select>\n"
			+ "</mapper>\n";
	}

	String genPage(Map popup, List<Map> fields, String id) {
		// Paging is off only when POPUP_TMPL_ID is a BigDecimal whose int value is 1; a null, an
		// Integer 1 or a string "1" all give paging.
		boolean isPaging = !(popup.get("POPUP_TMPL_ID") instanceof BigDecimal && ((BigDecimal) popup.get("POPUP_TMPL_ID")).intValue() == 1);
		// The paging bean is addressed through its POPUP member, while the list bean is used
		// directly.
		String bean = isPaging ? "popupPagingListView.POPUP" : "popupListView";
		String table = (String) popup.get("TABLE_NM");
		StringBuilder search = new StringBuilder(), cols = new StringBuilder();
		for (Map f : fields) {
			String nm = (String) f.get("DB_FIELD_NM");
			String label = "#{msg['" + table + "." + nm + "']}";
			if ("Y".equals(f.get("SEARCH_YN")))
				search.append("      <h:outputLabel for=\"s_").append(nm).append("\" value=\"").append(label).append("\"/>\n")
					.append("      <p:inputText id=\"s_").append(nm).append("\" value=\"#{").append(bean).append(".searchParam.").append(nm).append("}\"/>\n");
			// A null WIDTH gives 100px; SORT_YN = 'Y' makes the column sortable by its field.
			cols.append("      <p:column headerText=\"").append(label).append("\" style=\"width:").append(f.get("WIDTH") == null ? "100" : f.get("WIDTH")).append("px\"")
				.append("Y".equals(f.get("SORT_YN")) ? " sortBy=\"#{r." + nm + "}\"" : "").append("><h:outputText value=\"#{r.").append(nm).append("}\"/></p:column>\n");
		}
		// On row select, onRowSelect4Popup runs first, then oncomplete passes args to the opener's
		// fmPopupSelected and closes the window; nothing happens if the page was not opened from a
		// window with that function. The &amp;&amp; is escaped because it sits in XHTML.
		return "<!DOCTYPE html>\n"
			+ "<!-- popup " + id + " (generated): open with ?POPUP_ID=" + id + " and search values; a chosen row goes to window.opener.fmPopupSelected(args) -->\n"
			+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:h=\"http://xmlns.jcp.org/jsf/html\" xmlns:f=\"http://xmlns.jcp.org/jsf/core\" xmlns:p=\"http://primefaces.org/ui\">\n"
			+ "<h:head><title>" + GenAllSource.esc(popup.get("POPUP_NM")) + "</title></h:head>\n"
			+ "<h:body>\n"
			+ "  <h:form id=\"popupForm\">\n"
			+ "    <input type=\"hidden\" name=\"POPUP_ID\" value=\"" + id + "\"/>\n"
			+ "    <h:panelGrid columns=\"4\">\n" + search + "    </h:panelGrid>\n"
			+ "    <p:commandButton id=\"search\" value=\"#{msg['gen.search']}\" action=\"#{" + bean + ".reload}\" update=\"grid\"/>\n"
			+ "    <p:dataTable id=\"grid\" var=\"r\" value=\"#{" + bean + (isPaging ? ".lazyGridList}\" lazy=\"true\" paginator=\"true\" rows=\"10\"" : ".gridList}\"")
			+ " selectionMode=\"single\" selection=\"#{" + bean + ".selRow}\" rowKey=\"#{r.ROW_KEY}\">\n"
			+ "      <p:ajax event=\"rowSelect\" listener=\"#{" + bean + ".onRowSelect4Popup}\" oncomplete=\"fmPopupSelect(args)\"/>\n"
			+ cols
			+ "    </p:dataTable>\n"
			+ "  </h:form>\n"
			+ "  <script>function fmPopupSelect(a) { if (window.opener &amp;&amp; window.opener.fmPopupSelected) { window.opener.fmPopupSelected(a); window.close(); } }</script>\n"
			+ "</h:body>\n"
			+ "</html>\n";
	}
}

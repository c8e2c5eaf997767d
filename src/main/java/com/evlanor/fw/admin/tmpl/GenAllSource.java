/*
 * Generates the four sources of one program into a zip: a JSF view class with one inner bean per
 * table, a Spring service, a MyBatis mapper and a Facelets page. generateToZip loads the program
 * and its fragments, attaches each fragment's field and query rows, and folds them into an
 * insertion-ordered map keyed by table name whose entries hold FRAGS, PKS, COLS, PAR and PAGING.
 * genView, genMapper and genPage all read that shared map, so each table gets a bean, its
 * statements and page markup for each of its fragments. isSub and getChildren derive the parent
 * and child shape from PAR.
 */
package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Program 하나의 소스: View, Service, Mapper, page. table이 있는 fragment마다 SEARCH는 검색 조건, GRID(TREE)는 목록,
 * FORM은 상세 입력; table마다 bean 하나와 QUERY_GEN_KUBUN(비면 모두)의 statement. PAR_TABLE_NM이 있으면 하위 bean.
 */
public class GenAllSource {
	private static final String NS = "com.evlanor.fm.Base.";

	/**
	 * Throws if the program row or its PRGM_PATH is missing; the fragment map must be complete
	 * before any generator runs, because genView and genMapper walk every table in it.
	 */
	public void generateToZip(BaseDAO dao, OutputStream out, String prgmId) throws Exception {
		Map p = new HashMap();
		p.put("PRGM_ID", prgmId);
		Map prgm = dao.selectOne(NS + "selectGenPrgm", p);
		if (prgm == null) throw new Exception("Program not found: " + prgmId);

		// table별 정보: FRAGS, PAR, PAGING, PKS, COLS
		Map<String, Map> tables = new LinkedHashMap<String, Map>();
		List<Map> frags = dao.selectList(NS + "selectGenFrags", p);
		for (Map f : frags) {
			// Grid and tree fragments read grid field rows, others read form field rows; the
			// fragment map itself is the query parameter, so all its columns are available to both
			// statements.
			f.put("FIELDS", dao.selectList(NS + (isGrid(f) ? "selectGenGridFields" : "selectGenFormFields"), f));
			f.put("QUERIES", dao.selectList(NS + "selectGenFragQuery", f));
			String t = (String) f.get("TABLE_NM");
			Map info = tables.get(t);
			// The first fragment of a table fills PKS and COLS from the table's field rows; later
			// fragments of the same table only append to FRAGS.
			if (info == null) {
				tables.put(t, info = new HashMap());
				info.put("FRAGS", new ArrayList());
				List<String> pks = new ArrayList<String>(), cols = new ArrayList<String>();
				for (Map c : TableHelper.getInstance(dao).getFields(t)) {
					cols.add((String) c.get("DB_FIELD_NM"));
					if ("Y".equals(c.get("PK_YN"))) pks.add((String) c.get("DB_FIELD_NM"));
				}
				// When no column has PK_YN = 'Y', the first column is used as the key, so key
				// WHERE clauses and getInitPkKeys are empty only for a table with no fields.
				if (pks.isEmpty() && !cols.isEmpty()) pks.add(cols.get(0));
				info.put("PKS", pks);
				info.put("COLS", cols);
			}
			((List) info.get("FRAGS")).add(f);
			// PAR and PAGING are set per table, not per fragment: any fragment naming a parent
			// marks the whole table, a later fragment with a different parent overwrites it, and
			// one paging grid makes the table paged.
			if (!isEmpty(f.get("PAR_TABLE_NM"))) info.put("PAR", f.get("PAR_TABLE_NM"));
			if (isGrid(f) && "Y".equals(f.get("PAGING_YN"))) info.put("PAGING", "Y");
		}

		String path = (String) prgm.get("PRGM_PATH");
		if (isEmpty(path)) throw new Exception("PRGM_PATH is empty: " + prgmId);
		// Takes the last path segment and drops everything from its first dot, e.g.
		// "/sys/user_list.xhtml" gives "user_list" and the class name "User_list".
		String base = path.substring(path.lastIndexOf('/') + 1).replaceAll("\\..*$", "");
		String name = Character.toUpperCase(base.charAt(0)) + base.substring(1);
		// Without PKG_NM, classes go to com.evlanor.gen; without QUERY_GEN_KUBUN, all five
		// statement kinds are generated.
		String pkg = isEmpty(prgm.get("PKG_NM")) ? "com.evlanor.gen" : (String) prgm.get("PKG_NM");
		String kinds = isEmpty(prgm.get("QUERY_GEN_KUBUN")) ? "LIST,DETAIL,INSERT,UPDATE,DELETE" : (String) prgm.get("QUERY_GEN_KUBUN");
		GenHelper.GenConfig conf = GenHelper.getInstance().getGenConfig();
		String javaDir = conf.getJavaPathPrefix() + pkg.replace('.', '/') + "/";

		ZipOutputStream zip = new ZipOutputStream(out);
		add(zip, javaDir + name + "View.java", genView(pkg, name, tables));
		add(zip, javaDir + name + "Service.java", genService(pkg, name));
		// The mapper path swaps each "java/" in the Java prefix for "resources/", so the default
		// src/main/java/ becomes src/main/resources/; kinds are split on commas with optional
		// spaces, so "LIST, INSERT" yields LIST and INSERT.
		add(zip, conf.getJavaPathPrefix().replace("java/", "resources/") + pkg.replace('.', '/') + "/" + name + "Mapper.xml",
				genMapper(pkg + "." + name, tables, Arrays.asList(kinds.split("\\s*,\\s*"))));
		// The page keeps the program path under the web prefix, minus a leading slash; the view
		// name is the class name with a lower-case first letter plus "View", which is JSF's
		// default managed bean name for the generated @ManagedBean class.
		add(zip, conf.getWebAppPathPrefix() + (path.startsWith("/") ? path.substring(1) : path),
				genPage(prgm, Character.toLowerCase(name.charAt(0)) + name.substring(1) + "View", frags, tables));
		zip.finish();
	}

	/**
	 * Writes one entry as UTF-8 text; the message and popup generators also use it.
	 */
	static void add(ZipOutputStream zip, String name, String text) throws Exception {
		zip.putNextEntry(new ZipEntry(name));
		zip.write(text.getBytes("UTF-8"));
		zip.closeEntry();
	}

	/**
	 * Whitespace-only values count as empty, as does null.
	 */
	static boolean isEmpty(Object o) {
		return o == null || "".equals(o.toString().trim());
	}

	static boolean isGrid(Map frag) {
		return "GRID".equals(frag.get("FRAG_TYPE")) || "TREE".equals(frag.get("FRAG_TYPE"));
	}

	/**
	 * Escapes the characters that would break XML text or a double-quoted attribute; null becomes
	 * an empty string.
	 */
	static String esc(Object o) {
		return o == null ? "" : o.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Code fields are the ones listed in getInitCodeConfig and shown through a <name>_NM column in
	 * grids.
	 */
	private static boolean isCode(Map f) {
		return ("selectOneMenu".equals(f.get("INPUT_TYPE")) || "selectManyCheckbox".equals(f.get("INPUT_TYPE"))) && !isEmpty(f.get("INPUT_PROP"));
	}

	private static String quote(Object s) {
		return "\"" + s + "\"";
	}

	/**
	 * A table is a sub table only if its parent is one of this program's tables and it has no
	 * children of its own, so the middle table of a three-level chain is treated as a main table.
	 */
	private boolean isSub(String t, Map<String, Map> tables) {
		return tables.get(t).get("PAR") != null && tables.containsKey(tables.get(t).get("PAR")) && getChildren(t, tables).isEmpty();
	}

	/**
	 * Children are returned in the map's insertion order, which is the order their first fragments
	 * were read.
	 */
	private List<String> getChildren(String t, Map<String, Map> tables) {
		List<String> c = new ArrayList<String>();
		for (String k : tables.keySet())
			if (t.equals(tables.get(k).get("PAR"))) c.add(k);
		return c;
	}

	/**
	 * The namespace returned here is pkg.name, the same string genMapper receives as its mapper
	 * namespace.
	 */
	String genService(String pkg, String name) {
		return "package " + pkg + ";\n\n"
			+ "import com.evlanor.fm.common.DefaultService;\n\n"
			+ "import org.springframework.stereotype.Service;\n\n"
			+ "@Service\n"
			+ "public class " + name + "Service extends DefaultService {\n\n"
			+ "\t@Override\n"
			+ "\tprotected String getNameSpace() {\n"
			+ "\t\treturn \"" + pkg + "." + name + "\";\n"
			+ "\t}\n"
			+ "}\n";
	}

	/**
	 * Each table becomes a field of the view plus an inner bean class, exposed by a getter named
	 * after the table so that page expressions like #{view.TABLE.selRow} resolve.
	 */
	String genView(String pkg, String name, Map<String, Map> tables) {
		StringBuilder sb = new StringBuilder();
		sb.append("package ").append(pkg).append(";\n\n")
			.append("import com.evlanor.fm.common.*;\n\n")
			.append("import java.io.Serializable;\nimport java.util.HashMap;\nimport java.util.Map;\n\n")
			.append("import javax.annotation.PostConstruct;\nimport javax.faces.bean.ManagedBean;\nimport javax.faces.bean.ViewScoped;\n\n")
			.append("import org.springframework.beans.factory.annotation.Autowired;\n\n")
			.append("@ManagedBean\n@ViewScoped\n")
			.append("public class ").append(name).append("View extends DefaultView implements Serializable {\n")
			.append("\tprivate static final long serialVersionUID = 1L;\n\n")
			.append("\t@Autowired\n\ttransient ").append(name).append("Service service;\n\n")
			.append("\t@Override\n\tpublic ").append(name).append("Service getService() {\n\t\treturn service;\n\t}\n\n")
			.append("\t@Override\n\t@PostConstruct\n\tprotected void init() {\n\t\tsuper.init();\n\t}\n");
		for (String t : tables.keySet()) {
			Map info = tables.get(t);
			boolean isSub = isSub(t, tables);
			// Sub tables get CommonSubTableBean; a table with no parent and a paging grid gets
			// LazyMainTableBean; every other table gets CommonMainTableBean, so a child table that
			// has its own children is never lazy.
			String parent = isSub ? "CommonSubTableBean" : (info.get("PAR") == null && info.get("PAGING") != null ? "LazyMainTableBean" : "CommonMainTableBean");
			sb.append("\n\tprivate ").append(t).append("_Bean ").append(t).append(" = new ").append(t).append("_Bean();\n\n")
				.append("\tpublic ").append(t).append("_Bean get").append(t).append("() {\n\t\treturn ").append(t).append(";\n\t}\n\n")
				.append("\t// Bean for table ").append(t).append("\n")
				.append("\tpublic class ").append(t).append("_Bean extends ").append(parent).append(" {\n")
				.append("\t\tprivate static final long serialVersionUID = 1L;\n\n")
				.append("\t\t@Override\n\t\tprotected String[] getInitPkKeys() {\n\t\t\treturn new String[] {");
			List<String> pks = (List<String>) info.get("PKS");
			for (int i = 0; i < pks.size(); i++)
				sb.append(i == 0 ? "" : ", ").append(quote(pks.get(i)));
			sb.append("};\n\t\t}\n\n")
				.append("\t\t@Override\n\t\tprotected DefaultService getService() {\n\t\t\treturn service;\n\t\t}\n\n")
				.append("\t\t@Override\n\t\tprotected String getInitTableNm() {\n\t\t\treturn ").append(quote(t)).append(";\n\t\t}\n\n")
				.append("\t\t@Override\n\t\tprotected Map getInitCodeConfig() {\n\t\t\tMap config = new HashMap();\n");
			// Field names are de-duplicated across the table's fragments, so when two fragments
			// configure the same code field, the first INPUT_PROP wins.
			Set<String> done = new LinkedHashSet<String>();
			for (Map f : (List<Map>) info.get("FRAGS"))
				for (Map fd : (List<Map>) f.get("FIELDS"))
					if (isCode(fd) && done.add((String) fd.get("DB_FIELD_NM")))
						sb.append("\t\t\tconfig.put(").append(quote(fd.get("DB_FIELD_NM"))).append(", ").append(quote(fd.get("INPUT_PROP"))).append(");\n");
			sb.append("\t\t\treturn config;\n\t\t}\n");
			// Only non-sub beans list their children, by the outer class's field names; only
			// top-level beans (no PAR) also override isGridGetData to return true.
			if (!isSub) {
				sb.append("\n\t\t@Override\n\t\tprotected BaseTableBean[] getInitChildrenBean() {\n\t\t\treturn new BaseTableBean[] {");
				List<String> children = getChildren(t, tables);
				for (int i = 0; i < children.size(); i++)
					sb.append(i == 0 ? "" : ", ").append(children.get(i));
				sb.append("};\n\t\t}\n");
				if (info.get("PAR") == null)
					sb.append("\n\t\t@Override\n\t\tprotected boolean isGridGetData() {\n\t\t\treturn true;\n\t\t}\n");
			}
			sb.append("\t}\n");
		}
		return sb.append("}\n").toString();
	}

	/**
	 * Writes, for each table, statements whose ids end in _<table>, each generated only when its
	 * kind is in kinds.
	 */
	String genMapper(String ns, Map<String, Map> tables, List<String> kinds) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
			.append("<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n")
			.append("<!-- generated -->\n<mapper namespace=\"").append(ns).append("\">\n");
		for (String t : tables.keySet()) {
			Map info = tables.get(t);
			List<String> pks = (List<String>) info.get("PKS"), cols = (List<String>) info.get("COLS");
			// A custom query for the same QUERY_GEN_KUBUN in a later fragment replaces an earlier
			// one.
			Map<String, String> queries = new HashMap<String, String>();
			Map<String, String> search = new LinkedHashMap<String, String>();
			// ins starts with the key columns, so an INSERT always lists them first; upd never
			// gets a key column, because keys appear only in the WHERE.
			Set<String> ins = new LinkedHashSet<String>(pks), upd = new LinkedHashSet<String>();
			for (Map f : (List<Map>) info.get("FRAGS")) {
				for (Map qr : (List<Map>) f.get("QUERIES"))
					queries.put((String) qr.get("QUERY_GEN_KUBUN"), (String) qr.get("QUERY_TEXT"));
				for (Map fd : (List<Map>) f.get("FIELDS")) {
					String nm = (String) fd.get("DB_FIELD_NM");
					// A field in a SEARCH fragment, or one with SEARCH_YN = 'Y', becomes a search
					// condition and is skipped for INSERT and UPDATE; Text fields match with LIKE
					// '%'||value||'%', and other types use equality.
					if ("SEARCH".equals(f.get("FRAG_TYPE")) || "Y".equals(fd.get("SEARCH_YN"))) {
						search.put(nm, "Text".equals(fd.get("DATA_TYPE")) ? "LIKE '%' || #{" + nm + "} || '%'" : "= #{" + nm + "}");
						continue;
					}
					// Non-editable grid columns are skipped, while every form field is written
					// unless IU_KUBUN excludes it.
					if (isGrid(f) && !"Y".equals(fd.get("EDIT_YN"))) continue;
					// An empty IU_KUBUN means both INSERT and UPDATE; "I" alone limits the field
					// to INSERT and "U" alone to UPDATE.
					String iu = isEmpty(fd.get("IU_KUBUN")) ? "IU" : (String) fd.get("IU_KUBUN");
					if (iu.contains("I")) ins.add(nm);
					if (iu.contains("U") && !pks.contains(nm)) upd.add(nm);
				}
			}
			// The where block is built once and shared by the list and count statements, so their
			// filters always agree.
			StringBuilder where = new StringBuilder("    <where>\n");
			for (String k : search.keySet())
				where.append("      <if test=\"").append(k).append(" != null and ").append(k).append(" != ''\">AND ").append(k).append(' ').append(search.get(k)).append("</if>\n");
			// sub table: the parent's key columns it has (the parent's selected row is in the search condition)
			if (info.get("PAR") != null && tables.containsKey(info.get("PAR")))
				for (String k : (List<String>) tables.get(info.get("PAR")).get("PKS"))
					if (cols.contains(k) && !search.containsKey(k))
						where.append("      <if test=\"").append(k).append(" != null\">AND ").append(k).append(" = #{").append(k).append("}</if>\n");
			where.append("    </where>\n");
			// Example: keys [A, B] give " WHERE A = #{A} AND B = #{B}".
			StringBuilder pkWhere = new StringBuilder();
			for (String k : pks)
				pkWhere.append(pkWhere.length() == 0 ? " WHERE " : " AND ").append(k).append(" = #{").append(k).append("}");
			String colList = join(cols, ", ", "", "");

			// ORDER BY inserts orderClause as text with ${} when it is given and otherwise sorts
			// by the keys; LIMIT and OFFSET are emitted only for tables marked PAGING and apply
			// only when pageSize is passed.
			if (kinds.contains("LIST")) {
				stmt(sb, "select", "list_" + t, " resultType=\"row\"", queries.get("LIST"),
					"    SELECT " + colList + " FROM " + t + "\n" + where
					+ "     ORDER BY <choose><when test=\"orderClause != null\">${orderClause}</when><otherwise>" + join(pks, ", ", "", "") + "</otherwise></choose>\n"
					+ (info.get("PAGING") != null ? "    <if test=\"pageSize != null\">LIMIT #{pageSize} OFFSET #{first}</if>\n" : ""));
				// The count statement always uses the generated body, even when a custom LIST
				// query exists.
				stmt(sb, "select", "listCount_" + t, " resultType=\"int\"", null, "    SELECT COUNT(*) FROM " + t + "\n" + where);
			}
			if (kinds.contains("DETAIL"))
				stmt(sb, "select", "selectByPrimaryKey_" + t, " resultType=\"row\"", queries.get("DETAIL"), "    SELECT " + colList + " FROM " + t + pkWhere + "\n");
			if (kinds.contains("INSERT"))
				stmt(sb, "insert", "insert_" + t, "", queries.get("INSERT"),
					"    INSERT INTO " + t + " (" + join(ins, ", ", "", "") + ")\n    VALUES (" + join(ins, ", ", "#{", "}") + ")\n");
			// UPDATE is skipped entirely when no non-key column is updatable, since an empty SET
			// would be invalid SQL.
			if (kinds.contains("UPDATE") && !upd.isEmpty())
				stmt(sb, "update", "update_" + t, "", queries.get("UPDATE"), "    UPDATE " + t + " SET " + join(upd, ", ", "= #{", "}") + pkWhere + "\n");
			if (kinds.contains("DELETE"))
				stmt(sb, "delete", "delete_" + t, "", queries.get("DELETE"), "    DELETE FROM " + t + pkWhere + "\n");
		}
		return sb.append("</mapper>\n").toString();
	}

	/**
	 * A non-empty custom query replaces the generated body as a whole, after trimming.
	 */
	private void stmt(StringBuilder sb, String tag, String id, String attr, String query, String body) {
		sb.append("  <").append(tag).append(" id=\"").append(id).append('"').append(attr).append(">\n")
			.append(isEmpty(query) ? body : "    " + query.trim() + "\n").append("  </").append(tag).append(">\n");
	}

	/** pre가 "= #{"이면 "c = #{c}" 꼴, 아니면 pre + c + post */
	private static String join(java.util.Collection<String> cols, String sep, String pre, String post) {
		// Example: join([A, B], ", ", "= #{", "}") gives "A = #{A}, B = #{B}", while pre "#{"
		// gives "#{A}, #{B}".
		StringBuilder sb = new StringBuilder();
		for (String c : cols) {
			if (sb.length() > 0) sb.append(sep);
			sb.append("= #{".equals(pre) ? c + " = #{" + c : pre + c).append(post);
		}
		return sb.toString();
	}

	/**
	 * Writes one fieldset per fragment in query order; b is "#{view.TABLE" left open, and each use
	 * appends a member and the closing brace.
	 */
	String genPage(Map prgm, String view, List<Map> frags, Map<String, Map> tables) {
		StringBuilder sb = new StringBuilder();
		sb.append("<ui:composition xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:ui=\"http://xmlns.jcp.org/jsf/facelets\" xmlns:h=\"http://xmlns.jcp.org/jsf/html\"\n")
			.append("                xmlns:f=\"http://xmlns.jcp.org/jsf/core\" xmlns:p=\"http://primefaces.org/ui\" xmlns:fm=\"http://evlanor.com/fm\"\n")
			.append("                template=\"/WEB-INF/templates/layout.xhtml\">\n")
			.append("  <ui:define name=\"content\">\n")
			.append("    <h2>").append(esc(prgm.get("PRGM_NM"))).append("</h2>\n")
			.append("    <h:form id=\"mainForm\">\n");
		for (Map f : frags) {
			String t = (String) f.get("TABLE_NM");
			String b = "#{" + view + "." + t;
			List<Map> fields = (List<Map>) f.get("FIELDS");
			// A missing CELLS_CNT gives a six-column panelGrid, i.e. three label and input pairs
			// per row.
			String cells = isEmpty(f.get("CELLS_CNT")) ? "6" : f.get("CELLS_CNT").toString();
			sb.append("      <p:fieldset legend=\"").append(esc(f.get("TITLE"))).append("\" style=\"margin-bottom:8px\">\n");
			if (isGrid(f)) {
				boolean isSub = isSub(t, tables), isEdit = false;
				for (Map fd : fields) isEdit |= "Y".equals(fd.get("EDIT_YN"));
				// Uses the same condition that picks LazyMainTableBean in genView, so a lazy grid
				// is bound only to a bean with lazyGridList.
				boolean isLazy = !isSub && tables.get(t).get("PAR") == null && tables.get(t).get("PAGING") != null;
				sb.append("        <p:dataTable id=\"").append(t).append("_grid\" var=\"r\" value=\"").append(b).append(isLazy ? ".lazyGridList}\" lazy=\"true\" paginator=\"true\" rows=\"10\"" : ".gridList}\"")
					.append(" rowKey=\"#{r.ROW_KEY}\"");
				// Sub grids get cell editing only if some field is editable, plus a checkbox
				// column; main grids use single selection, and rowSelect re-renders the whole form
				// so that the child grids and detail forms refresh.
				if (isSub)
					sb.append(isEdit ? " editable=\"true\" editMode=\"cell\">\n        <p:ajax event=\"cellEdit\" listener=\"" + b + ".onCellEdit}\"/>\n" : ">\n")
						.append("          <p:column style=\"width:30px\"><h:selectBooleanCheckbox id=\"").append(t).append("_DEL_CHK_ID\"/></p:column>\n");
				else
					sb.append(" selectionMode=\"single\" selection=\"").append(b).append(".selRow}\">\n")
						.append("          <p:ajax event=\"rowSelect\" listener=\"").append(b).append(".onRowSelect}\" update=\"@form\"/>\n");
				for (Map fd : fields) {
					// Code fields show the <name>_NM column instead of the raw code.
					String nm = (String) fd.get("DB_FIELD_NM"), out = isCode(fd) ? nm + "_NM" : nm;
					sb.append("          <p:column headerText=\"#{msg['").append(t).append('.').append(nm).append("']}\" style=\"width:")
						.append(isEmpty(fd.get("WIDTH")) ? "100" : fd.get("WIDTH")).append("px\"")
						.append("Y".equals(fd.get("SORT_YN")) ? " sortBy=\"#{r." + nm + "}\"" : "").append(">");
					// Cell editors are written only in sub grids; main grid columns are always
					// read-only.
					if (isSub && "Y".equals(fd.get("EDIT_YN")))
						sb.append("<p:cellEditor><f:facet name=\"output\"><h:outputText value=\"#{r.").append(out).append("}\"/></f:facet><f:facet name=\"input\">")
							.append(input(fd, "#{r." + nm + "}", t + "_" + nm + "_e", b)).append("</f:facet></p:cellEditor>");
					else
						sb.append("<h:outputText value=\"#{r.").append(out).append("}\"/>");
					sb.append("</p:column>\n");
				}
				sb.append("        </p:dataTable>\n");
				if (isSub)
					sb.append("        <fm:commandButton cmdType=\"insert\" value=\"#{msg['gen.addRow']}\" action=\"").append(b).append(".insertRow}\" update=\"").append(t).append("_grid\"/>\n")
						.append("        <fm:commandButton cmdType=\"delete\" value=\"#{msg['gen.deleteRow']}\" action=\"").append(b).append(".deleteRow}\" update=\"@form\"/>\n");
			} else {
				// Search forms bind to searchParam and prefix their ids with "s_", so they never
				// clash with a detail form on the same table bound to selRow.
				boolean isSearch = "SEARCH".equals(f.get("FRAG_TYPE"));
				String row = isSearch ? ".searchParam." : ".selRow.";
				sb.append("        <h:panelGrid columns=\"").append(cells).append("\">\n");
				for (Map fd : fields) {
					// DISPLAY_YN = 'N' omits the field; HIDDEN_YN = 'Y' writes a hidden input with
					// no label.
					if ("N".equals(fd.get("DISPLAY_YN"))) continue;
					String nm = (String) fd.get("DB_FIELD_NM"), id = (isSearch ? "s_" : "") + t + "_" + nm;
					if ("Y".equals(fd.get("HIDDEN_YN"))) {
						sb.append("          <h:inputHidden id=\"").append(id).append("\" value=\"").append(b).append(row).append(nm).append("}\"/>\n");
						continue;
					}
					sb.append("          <h:outputLabel for=\"").append(id).append("\" value=\"#{msg['").append(t).append('.').append(nm).append("']}\"/>\n")
						.append("          <h:panelGroup>").append(input(fd, b + row + nm + "}", id, b)).append("</h:panelGroup>\n");
				}
				sb.append("        </h:panelGrid>\n");
				if (isSearch)
					sb.append("        <p:commandButton value=\"#{msg['gen.search']}\" action=\"").append(b).append(".reload}\" update=\"@form\"/>\n");
				else
					sb.append("        <fm:commandButton cmdType=\"insert\" value=\"#{msg['gen.new']}\" action=\"").append(b).append(".insertRow}\" update=\"@form\"/>\n")
						.append("        <fm:commandButton cmdType=\"update\" value=\"#{msg['gen.save']}\" action=\"").append(b).append(".save}\" update=\"@form :growl\"/>\n")
						.append("        <fm:commandButton cmdType=\"delete\" value=\"#{msg['gen.delete']}\" action=\"").append(b).append(".delete}\" update=\"@form :growl\"/>\n");
			}
			sb.append("      </p:fieldset>\n");
		}
		// fmOpenPopup remembers the target element and output field and opens the popup page built
		// by GenPopupSource; that page calls fmPopupSelected, which copies a[outField] into the
		// target. The &amp; is an escaped ampersand, required inside XHTML.
		sb.append("    </h:form>\n")
			.append("    <script>\n")
			.append("      var fmPopupTarget;\n")
			.append("      function fmOpenPopup(popupId, target, outField, inField) {\n")
			.append("        fmPopupTarget = [target, outField];\n")
			.append("        var q = '?POPUP_ID=' + popupId;\n")
			.append("        if (inField) q += '&amp;' + inField + '=' + encodeURIComponent(document.getElementById(target).value);\n")
			.append("        window.open('#{request.contextPath}/popup/popup_' + popupId + '.xhtml' + q, 'fmPopup', 'width=720,height=520');\n")
			.append("      }\n")
			.append("      function fmPopupSelected(a) { document.getElementById(fmPopupTarget[0]).value = a[fmPopupTarget[1]]; }\n")
			.append("    </script>\n")
			.append("  </ui:define>\n")
			.append("</ui:composition>\n");
		return sb.toString();
	}

	/** INPUT_TYPE(sys.it)에 맞는 입력 component */
	private String input(Map fd, String value, String id, String bean) {
		// With no INPUT_TYPE the field is a plain text input; select types load their items from
		// the bean's getCodeList for this field name.
		String type = isEmpty(fd.get("INPUT_TYPE")) ? "inputText" : (String) fd.get("INPUT_TYPE"), nm = (String) fd.get("DB_FIELD_NM");
		String attr = " id=\"" + id + "\" value=\"" + value + "\"";
		String items = "<f:selectItems value=\"" + bean + ".getCodeList('" + nm + "')}\"/>";
		if ("selectOneMenu".equals(type))
			return "<p:selectOneMenu" + attr + "><f:selectItem itemLabel=\"\" itemValue=\"\"/>" + items + "</p:selectOneMenu>";
		if ("selectManyCheckbox".equals(type))
			return "<fm:checkBoxStr" + attr + ">" + items + "</fm:checkBoxStr>";
		if ("calendar".equals(type))
			return "<p:calendar" + attr + " pattern=\"yyyy-MM-dd\"/>";
		if ("inputMask".equals(type))
			return "<p:inputMask" + attr + " mask=\"" + esc(fd.get("INPUT_PROP")) + "\"/>";
		if ("inputTextarea".equals(type))
			return "<p:inputTextarea" + attr + "/>";
		if ("hidden".equals(type))
			return "<h:inputHidden" + attr + "/>";
		// Number fields convert through BigDecimal. Popup types with a POPUP_ID add a search
		// button whose target is "mainForm:" plus the id, the client id inside mainForm, e.g.
		// fmOpenPopup(12, 'mainForm:s_EMP_DEPT_CD', 'DEPT_CD', '') when no output or input field
		// is set.
		String text = "Number".equals(fd.get("DATA_TYPE")) ? "<p:inputText" + attr + "><f:converter converterId=\"javax.faces.BigDecimal\"/></p:inputText>" : "<p:inputText" + attr + "/>";
		if (("popup".equals(type) || "popupSel".equals(type)) && !isEmpty(fd.get("POPUP_ID")))
			text += "<p:commandButton type=\"button\" icon=\"fa fa-search\" onclick=\"fmOpenPopup(" + fd.get("POPUP_ID") + ", 'mainForm:" + id + "', '"
				+ (isEmpty(fd.get("POPUP_OUT_FIELD_NM")) ? nm : fd.get("POPUP_OUT_FIELD_NM")) + "', '"
				+ (isEmpty(fd.get("POPUP_IN_FIELD_NM")) ? "" : fd.get("POPUP_IN_FIELD_NM")) + "'); return false;\"/>";
		return text;
	}
}

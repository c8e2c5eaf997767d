/*
 * Builds a tabular PDF report at run time from rows given as a list of maps or as a JSON array,
 * with the columns described by a JSON array of objects that hold "headerName" and "field". Each
 * genReport call rebuilds the styles first. It then takes the column types from the first row,
 * assembles the layout in getReport and writes the PDF to the given stream. The title and
 * columnInfo must be set before genReport is called, because getColumns and getReport read them.
 */
package com.evlanor.fm.report.jasper;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.datatype.AbstractDataType;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.ColumnBuilder;
import net.sf.dynamicreports.report.builder.component.Components;
import net.sf.dynamicreports.report.builder.datatype.DataTypes;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.constant.HorizontalTextAlignment;
import net.sf.jasperreports.engine.data.JsonDataSource;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicReport {

    String title; // 제목
    boolean hasSubTotal; // 속성합계를 낼건지
    JSONArray columnInfo; // 출력할 컬럼

    /**
     * These styles stay null until initStyle runs, and getReport reads them, so both genReport
     * overloads call initStyle before building the report.
     */
    StyleBuilder titleStyle;
    StyleBuilder baseStyle;
    StyleBuilder columnTitleStyle;
    StyleBuilder subTotalStyle;
    StyleBuilder footerStyle;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isHasSubTotal() {
        return hasSubTotal;
    }

    public void setHasSubTotal(boolean hasSubTotal) {
        this.hasSubTotal = hasSubTotal;
    }

    public JSONArray getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(JSONArray columnInfo) {
        this.columnInfo = columnInfo;
    }

    public void genReport(OutputStream out, List<Map> list) throws Exception {
        this.initStyle();
        // The maps are used directly as the data source, so each map key must equal a column's
        // "field" value to be printed.
        this.getReport(this.getColumns(list)).setDataSource(list).toPdf(out);
    }

    protected ColumnBuilder[] getColumns(List<Map> list) throws Exception {
        // Only the first row decides the column types, and an empty list makes get(0) throw. A
        // field missing from the first map reads as null and becomes a string column.
        Map<String, Object> first = list.get(0);
        // One column is made per columnInfo entry, in that order, and row keys with no entry are
        // not shown.
        ColumnBuilder[] columns = new ColumnBuilder[this.columnInfo.length()];
        for (int i = 0; i < this.columnInfo.length(); i++) {
            JSONObject info = this.columnInfo.getJSONObject(i);
            columns[i] = DynamicReports.col.column(info.getString("headerName"), info.getString("field"), this.getDataType(first.get(info.getString("field"))));
        }
        return columns;
    }
    
    protected ColumnBuilder[] getColumns(JSONArray list) throws Exception {    	
        // An empty array makes getJSONObject(0) throw. Unlike the map version, first.get throws if
        // the field is missing from the first object. A JSON null arrives as JSONObject.NULL,
        // which matches no branch of getDataType and so throws.
        JSONObject first = list.getJSONObject(0); 
        ColumnBuilder[] columns = new ColumnBuilder[this.columnInfo.length()];
        
        for (int i = 0; i < this.columnInfo.length(); i++) {
            JSONObject info = this.columnInfo.getJSONObject(i);
            columns[i] = DynamicReports.col.column(info.getString("headerName"), info.getString("field"), this.getDataType(first.get(info.getString("field"))));
        }
        return columns;
    }

    /**
     * Picks the column data type from the runtime class of a sample value. A java.sql.Timestamp is
     * a Date subclass, so it becomes a date column. A Boolean matches no branch and throws with
     * "java.lang.Boolean not found".
     */
    protected AbstractDataType getDataType(Object val) throws Exception {
        if (val == null) {
            // A null sample still yields a usable column by treating it as text.
            return DataTypes.stringType();
        } else if (val instanceof String) {
            return DataTypes.stringType();
        } else if (val instanceof BigDecimal) {
            return DataTypes.bigDecimalType();
        } else if (val instanceof Integer) {
            return DataTypes.integerType();
        } else if (val instanceof Long) {
            return DataTypes.longType();
        } else if (val instanceof Float) {
            return DataTypes.floatType();
        } else if (val instanceof Double) {
            return DataTypes.doubleType();
        } else if (val instanceof Date) {
            return DataTypes.dateType();
        } else throw new Exception(val.getClass().getName()+" not found");
    }

    /**
     * The columns come from the first JSON object (getColumns(JSONArray)). The rows are serialized
     * as UTF-8, which the JSON parser reads whatever the platform charset.
     */
    public void genReport(OutputStream out, JSONArray list) throws Exception {
        this.initStyle();
        ByteArrayInputStream jsonDataStream = new ByteArrayInputStream(list.toString().getBytes("UTF-8")); 
        JsonDataSource ds = new JsonDataSource(jsonDataStream); 
        // Column types come from the JSONArray itself, while the fill reads the serialized copy
        // held by ds.
        this.getReport(this.getColumns(list)).setDataSource(ds).toPdf(out);
    }

    /**
     * Even detail rows are shaded, the title text sits in a horizontal list followed by a new row
     * with a gap of 10, and every page footer shows "page X of Y".
     */
    protected JasperReportBuilder getReport(ColumnBuilder... columns) {
        JasperReportBuilder report = DynamicReports.report();
        report.highlightDetailEvenRows()
            .setColumnStyle(this.baseStyle)
            .setColumnTitleStyle(this.columnTitleStyle)
            .setSubtotalStyle(this.subTotalStyle)
            .title(DynamicReports.cmp.horizontalList().add(DynamicReports.cmp.text(this.title).setStyle(this.titleStyle)).newRow(10))
            .columns(columns)
            .pageFooter(Components.pageXofY().setStyle(this.footerStyle));
        return report;
    }

    protected void initStyle() {
        this.baseStyle = DynamicReports.stl.style().setFontName("\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd");
        // Each style is derived from the one before it: base, then bold, then bold and centered.
        // So the font set on baseStyle reaches the footer, the 20-point title and the bordered
        // gray column headers. The subtotal style stays bold but is not centered.
        StyleBuilder boldStyle = DynamicReports.stl.style(baseStyle).bold();
        StyleBuilder boldCenteredStyle = DynamicReports.stl.style(boldStyle).setHorizontalTextAlignment(HorizontalTextAlignment.CENTER);

        this.footerStyle = DynamicReports.stl.style(boldCenteredStyle);
        this.titleStyle = DynamicReports.stl.style(boldCenteredStyle).setFontSize(20);
        this.columnTitleStyle = DynamicReports.stl.style(boldCenteredStyle)
            .setBorder(DynamicReports.stl.pen1Point())
            .setBackgroundColor(Color.LIGHT_GRAY);
        this.subTotalStyle =  DynamicReports.stl.style(boldStyle).setBackgroundColor(Color.LIGHT_GRAY);
    }
}

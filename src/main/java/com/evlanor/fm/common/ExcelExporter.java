/*
 * Builds a one-sheet .xls workbook from grid column headers and row maps, then streams it as a
 * download through the current JSF response. exportExcel first writes one sheet row per header
 * level, then merges spanned header cells, then adds one row per data map. An optional helper can
 * change each map before it is written and add rows at the end. Every cell is appended at its
 * row's current end, so column positions come from the order of writes.
 */
package com.evlanor.fm.common;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.primefaces.component.api.UIColumn;

/** 
 * Excel 변환모듈<br>
 *<br>
 * Apache POI를 이용한 Excel변환모듈 <br>
 *
 */
public class ExcelExporter {

	protected void addColumnValue(Row row, Object value ){
 
        // POI gives -1 for a row with no cells and otherwise the last index plus one, so each new
        // cell lands right after the existing ones: 0, then 1, then 2.
        int cellIndex = row.getLastCellNum() == -1 ? 0 :  row.getLastCellNum() ;
        
        Cell cell = row.createCell(cellIndex);
        if(value == null) {
            cell.setCellValue("");
        }else if (value instanceof String) {  
            cell.setCellValue(new HSSFRichTextString((String) value));  
        } else if (value instanceof BigDecimal) {  
            // BigDecimal becomes a numeric cell; any other type that is not a String, such as
            // Integer, is written as text from toString.
            cell.setCellValue(((BigDecimal) value).doubleValue());  
        }else{
            cell.setCellValue(value.toString());   
        }
	}
	 
	/**
	 * Writes one cell per field in list order; a key missing from the map gives an empty cell,
	 * keeping later columns in place.
	 */
	protected void addColumnValue(Row row, List<String> fields, Map value ){
		for (String f : fields) {
			addColumnValue(row, value.get(f));
		}
	}


	/**
	 * Excel 변환모듈<br>
	 * <br>
	 * @param generatedExcel
	 * @throws IOException
	 */
	protected void writeExcelToResponse(ExternalContext externalContext,  Workbook generatedExcel, String filename) throws IOException {

		externalContext.setResponseContentType("application/vnd.ms-excel");
		externalContext.setResponseHeader("Expires", "0");
		externalContext.setResponseHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		externalContext.setResponseHeader("Pragma", "public");
		// The UTF-8 bytes of the name are repackaged as ISO-8859-1 characters so the header
		// carries those raw bytes, and .xls is appended to the name.
		externalContext.setResponseHeader( "Content-disposition", "attachment;filename=" + new String(filename.getBytes("utf-8"), "8859_1") + ".xls");

		OutputStream out = externalContext.getResponseOutputStream();
		generatedExcel.write(out);

		externalContext.responseFlushBuffer();
	}


	/**
	 * Excel 변환모듈<br>
	 * <p>
	 * 그리드 header의 레벨을 자동 부여한다.<br>
	 * 	- 세로 Span : rowspan 속성으로 지정<br>
	 * 	- 가로 Span : colspan 속성으로 지정<br>
	 */
	public void exportExcel(String fileName, 
							List[] rows, // grids나 lists<UIColumn>
							List<String> fields, 
							List<Map> data, 
							IExcelExporterHelper helper  ) throws Exception  {
	    Workbook wb = new HSSFWorkbook();  
	    Sheet sheet = wb.createSheet();  

	    int idx = 0;
	    // All header rows are made before any header is written, because a rowspan writes
	    // placeholders into the rows of lower levels.
	    Row[] headers = new Row[rows.length];
	    
	    for (int i = 0; i < rows.length; i++) {
            headers[i] = sheet.createRow(idx++);  
		}

		for (int i = 0; i < rows.length; i++) {
		    for (int j = 0; j < rows[i].size(); j++) {
		    	if (rows[i].get(j) instanceof UIColumn){
		    		UIColumn c = (UIColumn)rows[i].get(j);
		    		
		            if (c.isExportable()) {  
			            int rp = c.getRowspan();	
			            int cp = c.getColspan();	
			            addColumnValue(headers[i], c.getHeaderText());
			            // Blank cells below a header for its rowspan push later headers in those
			            // rows to the right, e.g. rowspan 2 at level 0 fills one cell in level 1;
			            // the colspan loop below pads the same row.
			            for (int k = 0; k < rp - 1; k++) {
							addColumnValue(headers[i+k+1], "");
						}
			            for (int k = 0; k < cp - 1; k++) {
			            	addColumnValue(headers[i], "");
						}
		            }
		    	}
		    }
		}

		
		// col is the column where the current header starts in level i, e.g. colspans 1 then 2 put
		// the second header at column 1 and merge columns 1 to 2. Columns left out of the export
		// take no cells.
		for (int i = 0; i < rows.length; i++) {
		    int col = 0;
		    for (int j = 0; j < rows[i].size(); j++) {
		    	if (rows[i].get(j) instanceof UIColumn){
		    		UIColumn c = (UIColumn)rows[i].get(j);
		    		if (!c.isExportable()) continue;
		
			            int rp = c.getRowspan();	
			            int cp = c.getColspan();	
			            // A span of 0 counts as 1, so col still advances and no reversed cell
			            // range is built.
			            if (cp == 0) cp = 1;
			            if (rp == 0) rp = 1;
			            if (rp > 1 || cp > 1){
			            	sheet.addMergedRegion( 
			            			new CellRangeAddress(
				            			i,
				            			i + rp -1 , // -1은 하나의 row내에서 span이어서 해당 row기준으로 붙어 있어서.
				            			col,
				            			col  + cp - 1)
				            			);
			            }
			            
			            col += cp;
	        	}
		    }
		}

		//데이터 내용 add
		for (Map m : data) {
            // Data rows continue from idx, directly below the last header row.
            Row row = sheet.createRow(idx++);  

            if (helper != null){
            	// The helper sees each map before its cells are read, so values it puts into the
            	// map are exported.
            	helper.addExtraRowMap(m);
            }
            
            addColumnValue(row, fields, m);
		}
		
		if (helper != null){
        	helper.addExcelExtraRows(sheet);
        }


		
	    writeExcelToResponse(FacesContext.getCurrentInstance().getExternalContext(), wb, fileName);
	    // Marks the response as done so JSF renders no page after the file bytes.
	    FacesContext.getCurrentInstance().responseComplete();
	    FacesContext.getCurrentInstance().renderResponse();
	       
	}
	
	
}

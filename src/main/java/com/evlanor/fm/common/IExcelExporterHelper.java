package com.evlanor.fm.common;

import java.util.Map;

import org.apache.poi.ss.usermodel.Sheet;

/** 
 * Excel Exporter용 Helper interface<br>
 *  
 */
public interface IExcelExporterHelper {

	
	/**
	 * 데이터 행을 Excel에 넣기 전에 호출되는 callback이다.<br>
	 */
	public void addExtraRowMap(Map row) throws Exception ;
	
	
	/**
	 * 데이터 행을 모두 넣은 후 sheet에 추가 행을 넣기 위한 helper Callback함수다.<br>
	 * @param sheet
	 * @throws Exception
	 */
	public void addExcelExtraRows(Sheet sheet) throws Exception ;

	
}

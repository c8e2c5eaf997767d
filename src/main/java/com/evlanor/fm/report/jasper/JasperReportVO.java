package com.evlanor.fm.report.jasper;

import java.util.List;
import java.util.Map;

/**
 * 리포트 한 건의 입력: 파라미터, 데이터(행 목록), jrxml 경로.<br>
 * 데이터 없이(null) 만들면 리포트는 DB(dataSource)에서 채운다.
 */
public class JasperReportVO {

	Map<String, Object> parameters;
	List dataSources;
	String jrxmlPath;

	public JasperReportVO(Map<String, Object> parameters, List<Map<String, Object>> dataSources) {
		this.parameters = parameters;
		this.dataSources = dataSources;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}

	/**
	 * Raw so that it fits JRMapCollectionDataSource's Collection<Map<String, ?>>.
	 */
	public List getDataSources() {
		return dataSources;
	}

	public String getJrxmlPath() {
		return jrxmlPath;
	}

	public void setJrxmlPath(String jrxmlPath) {
		this.jrxmlPath = jrxmlPath;
	}

	public boolean isUseDB() {
		return dataSources == null;
	}

}

package com.evlanor.fm.report.jasper.exception;

/**
 * The report folder (report_base_dir) does not exist.
 */
public class EvlanorReportFolderNotExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public EvlanorReportFolderNotExistsException(String message) {
		super(message);
	}

}

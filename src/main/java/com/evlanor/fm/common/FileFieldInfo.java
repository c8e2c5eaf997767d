/*
 * Holds the upload settings for one file field: an upload directory, two flags read through
 * isWebDir and isOverride, and a size limit.
 */
package com.evlanor.fm.common;

/**
 * 파일 정보
 */
public class FileFieldInfo {
	/** File Upload Directory*/
	String uploadDir;
	
	boolean isWebDir;
	
	boolean isOverride;
	
	/**
	 * maxSize is not set here; it keeps its field default until setMaxSize is called.
	 */
	public FileFieldInfo(String uploadDir, boolean isWebDir, boolean isOverride) {
		this.uploadDir = uploadDir;
		this.isWebDir = isWebDir;
		this.isOverride = isOverride;
	}

	public String getUploadDir() {
		return uploadDir;
	}

	public void setUploadDir(String uploadDir) {
		this.uploadDir = uploadDir;
	}

	public boolean isWebDir() {
		return isWebDir;
	}

	public void setWebDir(boolean isWebDir) {
		this.isWebDir = isWebDir;
	}

	public boolean isOverride() {
		return isOverride;
	}

	public void setOverride(boolean isOverride) {
		this.isOverride = isOverride;
	}

	/**
	 * max size 를 반환한다.<br>
	 * default는 -1,<br>
	 * @return max size
	 */
	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	int maxSize = -1;

}

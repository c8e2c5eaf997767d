/*
 * Static helpers over the current FacesContext for JSF and PrimeFaces pages. They read request
 * parameters, often by matching client ids on prefix, suffix or colon-separated segments. They
 * also send a file as a download, save uploaded files under a directory, open dialogs and pass
 * callback values back to the client. The upload path goes through saveFiles, getFileNameOnly,
 * getNotExistFilePath and isDirectChildOf.
 */
package com.evlanor.fw.runtime.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.application.FacesMessage;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.primefaces.context.RequestContext;
import org.primefaces.json.JSONArray;
import org.primefaces.json.JSONObject;
import org.primefaces.model.UploadedFile;

/**
 * Static helpers over the current FacesContext; every method but main and getNotExistFilePath needs
 * an active JSF request on the calling thread.
 */
public class JSFReq {
	public static void addMsg(FacesMessage.Severity severity, String title, String msg) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage(null, new FacesMessage(severity, title, msg));
	}

	public static void addMsg(String title, String msg) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_INFO, title, msg));
	}

	/**
	 * Skips names starting with "javax." and names containing a colon. A name sent more than once
	 * maps to its String[] of values, for example a=1&a=2 gives {"1","2"}; any other name maps to
	 * its single String.
	 */
	public static Map getCustomParam() {
		Map result = new HashMap();
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map<String, String> pparam = externalContext.getRequestParameterMap();
		Map<String, String[]> pparams = externalContext.getRequestParameterValuesMap();
		for (String k : pparam.keySet()) {
			if (k.startsWith("javax.") || k.indexOf(":")>=0)
				continue;
			String[] t = pparams.get(k);
			if (t != null && t.length > 1) {
				result.put(k, pparams.get(k));
			} else
				result.put(k, pparam.get(k));
		}
		return result;
	}

	/**
	 * Sends the file as an octet-stream attachment, using its bare name as the download name.
	 */
	public static void downloadFile(File file) throws IOException {
		InputStream fis = new FileInputStream(file);
		HttpServletResponse response = (HttpServletResponse) FacesContext.getCurrentInstance().getExternalContext().getResponse();
		response.setContentType("application/octet-stream");
		response.setHeader("Content-Disposition", "attachment;filename=" + file.getName());
		byte[] buf = new byte[1024];
		int numRead = 0;
		// copy the whole file in chunks; the file is closed even when the copy fails
		try {
			while ((numRead = fis.read(buf)) >= 0) {
				response.getOutputStream().write(buf, 0, numRead);
			}
		} finally {
			fis.close();
		}
		// Closing the stream and calling responseComplete tells JSF not to render a view into the
		// already written response.
		response.getOutputStream().flush();
		response.getOutputStream().close();
		FacesContext.getCurrentInstance().responseComplete();
	}

	/**
	 * Tries name.ext, then name_1.ext, name_2.ext and so on, returning the first path not on disk;
	 * with report.pdf and report_1.pdf present it gives report_2.pdf. An empty ext adds no dot.
	 */
	public static String getNotExistFilePath(int idx, String uploadDir, String fileName, String ext) {
		String dotExt = "".equals(ext) ? "" : "." + ext;
		String path = uploadDir + "/" + fileName + "_" + idx + dotExt;
		if (idx == 0)
			path = uploadDir + "/" + fileName + dotExt;
		File t = new File(path);
		if (t.exists()) {
			return getNotExistFilePath(idx + 1, uploadDir, fileName, ext);
		} else {
			return path;
		}
	}
	public static String getWebRootDir(){
		return ((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest()).getRealPath("/");
	}
	/**
	 * Cuts at the last slash or backslash, so a client path such as C:\docs\a.txt gives a.txt and
	 * a plain name stays as it is.
	 */
	private static String getFileNameOnly(String s){
		int pos = Math.max(s.lastIndexOf("/"), s.lastIndexOf("\\"));
		if(pos>=0)
			return s.substring(pos + 1);
		else
			return s;
	}
	/**
	 * Canonical forms resolve "." and ".." and symlinks. True only when the target's parent is
	 * exactly dir, so dir/../x.txt or dir/sub/x.txt gives false.
	 */
	private static boolean isDirectChildOf(String dir, String path) throws IOException {
		File base = new File(dir).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		return base.equals(target.getParentFile());
	}
	/**
	 * For each field name f, takes the value under f_NEW, or else f, and saves it only when it is
	 * an UploadedFile. Without overwrite, a free name is chosen, so a.txt may become a_1.txt. With
	 * rootDir /srv/app and uploadDir files, the file goes to /srv/app/files/a.txt and selRow[f]
	 * becomes /files/a.txt.
	 */
	public static void saveFiles(boolean isWebSubDir,String uploadDir,Map selRow, boolean overwrite, String...fileField) throws Exception {
		String rootDir = "";
		if(isWebSubDir){
			rootDir = getWebRootDir();
		}
		// With isWebSubDir false, rootDir is empty, so a relative uploadDir such as files turns
		// into /files.
		uploadDir = rootDir + (uploadDir.startsWith("/") ? "":"/") + uploadDir; 
		for (String f : fileField) {
			Object o = selRow.get(f + "_NEW");
			if (o == null)
				o = selRow.get(f);
			if (o != null && o instanceof UploadedFile) {
				UploadedFile file = (UploadedFile) o;
				String filePath = null;
				if (!overwrite) {
					String fn = getFileNameOnly(file.getFileName());
					// A name without a dot keeps the whole name and has no extension.
					int pos = fn.lastIndexOf(".");
					filePath = pos < 0 ? getNotExistFilePath(0, uploadDir, fn, "") : getNotExistFilePath(0, uploadDir, fn.substring(0, pos), fn.substring(pos + 1));
				} else {
					filePath = uploadDir + "/" + getFileNameOnly(file.getFileName());
				}
				// Runs before anything is written, so a name that would land outside uploadDir
				// throws and nothing is saved for that field.
				if (!isDirectChildOf(uploadDir, filePath))
					throw new IOException("Invalid file name: " + file.getFileName());
				
				File p = new File(filePath).getParentFile();
				if(!p.exists())
					p.mkdirs();
				file.write(filePath);
				// Stores the path with rootDir stripped, keeping its leading slash.
				selRow.put(f, filePath.substring(rootDir.length()));
			}
		}
	}
	/**
	 * javax.faces.source holds the id of the component that sent the request. For source form:tbl
	 * and key selection, this returns the value of form:tbl_selection.
	 */
	public static String getSourcePrefixParameter(String key){
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map<String, String> pparam = externalContext.getRequestParameterMap();
		String prefix = pparam.get("javax.faces.source");
		return pparam.get(prefix + "_" + key);
	}
	public static String getSelectedRowKey(){
		return getSourcePrefixParameter("selection");
	}
	
	/**
	 * Uses the PrimeFaces dialog framework; height and width set the content size, and the dialog
	 * is modal, draggable and resizable.
	 */
	public static void openDialog(String url, int height, int width) {
		Map<String, Object> options = new HashMap<String, Object>();
		options.put("modal", true);
		options.put("draggable", true);
		options.put("resizable", true);
		options.put("contentHeight", height);
		options.put("contentWidth", width);
		RequestContext.getCurrentInstance().openDialog(url, options, null);
	}	
	public static Object getParameter(String key){
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map pparam = externalContext.getRequestParameterMap();
		return pparam.get(key); 
	}
	/**
	 * Collects repeated values in a List per key, creating the list on first use.
	 */
	private static void addParams(Map param, String key, String val) {
		List list = (List) param.get(key);
		if(list == null) {
			list = new ArrayList();
			param.put(key, list);
		}
		list.add(val);
	}
	/**
	 * Null values are dropped, not sent as callback parameters.
	 */
	public static void addCallBack(String name, Object value){
		if(value == null)
			return;
		RequestContext.getCurrentInstance().addCallbackParam(name, value);
	}
	@SuppressWarnings({ "unchecked", "rawtypes"  })
	public static void addCallBackMap(Map map){
		Set<String> keys = map.keySet();
		Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
			String s = iterator.next();
			Object o = map.get(s);
			if(o instanceof java.util.Map)
				addCallBack(s,new JSONObject((Map)o));
			else if(o instanceof List)
				addCallBack(s, new JSONArray((List)o));
			else
				addCallBack(s,map.get(s));
		}
	}
	public static void redirect(String url) throws Exception{
		FacesContext.getCurrentInstance().getExternalContext().redirect(url);
	}
	/**
	 * Returns the first parameter whose name ends with key, in the map's iteration order, or null
	 * if none matches.
	 */
	public static String getParameterLike(String key){
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map pparam = externalContext.getRequestParameterMap();
		Set<String> keys = pparam.keySet();
		Iterator<String> iterator = keys.iterator();
		while(iterator.hasNext()){
			String k = iterator.next();
			if(k.endsWith(key)){
				return (String) pparam.get(k);
			}
		}
		return null;
	}
	/**
	 * Collects the values of every parameter whose name ends with key; identical values are kept
	 * once, in iteration order.
	 */
	public static Set getParameters(String key) {
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map pparam = externalContext.getRequestParameterMap();
		Set<String> keys = pparam.keySet();
		Iterator<String> iterator = keys.iterator();
		Set result = new LinkedHashSet();
		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.endsWith(key)) {
				result.add(pparam.get(k));
			}
		}
		return result;
	}	
	/**
	 * For each name ending in ":" plus key, keeps the segment before the last one. For example,
	 * form:grid:5:CHK_ID yields 5, the row index of a checked grid row.
	 */
	public static Set<String> getCheckedInGrid(String key) {
		Set<String> result = new LinkedHashSet();
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map pparam = externalContext.getRequestParameterMap();
		Set<String> keys = pparam.keySet();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.endsWith(":" + key)) {
				String[] arr = k.split(":");
				result.add(arr[arr.length - 2]);
			}
		}
		return result;
	
	}
	
	/**
	 * Prints 5, the segment getCheckedInGrid would take from this id.
	 */
	public static void main(String[] args){
		String s = "1:b:5:CHK_ID";
		String[] arr = s.split(":");
		System.out.println(arr[arr.length - 2]);
	}
	/**
	 * Like getParameters(key), but the name must also start with prefix and the suffix match needs
	 * a colon before key.
	 */
	public static Set getParameters(String prefix, String key) {
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map pparam = externalContext.getRequestParameterMap();
		Set<String> keys = pparam.keySet();
		Iterator<String> iterator = keys.iterator();
		Set result = new LinkedHashSet();
		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.startsWith(prefix) && k.endsWith(":" + key)) {
				result.add(pparam.get(k));
			}
		}
		return result;
	}	
	/**
	 * javax.faces.partial.execute must be present, or prefix.length() throws. With prefix f, the
	 * name f:name maps name to its single value. The name f:3:name has its last colon past the
	 * prefix, so its value joins a List under ":name", the key keeping the colon.
	 */
	public static Map getParametersByExecute() {
		ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
		Map pparam = externalContext.getRequestParameterMap();
		String prefix = (String) pparam.get("javax.faces.partial.execute");
		Set<String> keys = pparam.keySet();
		int prefixLen = prefix.length() + 1;
		Map param = new HashMap();
		Iterator<String> iterator = keys.iterator();
		while (iterator.hasNext()) {
			String k = iterator.next();
			if (k.startsWith(prefix + ":")) {
				int pos = k.lastIndexOf(":");
				if (pos > prefixLen)
					addParams(param, k.substring(pos), (String) pparam.get(k));
				else
					param.put(k.substring(prefixLen), pparam.get(k));
			}
		}
		return param;
	}

}

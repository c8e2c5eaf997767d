package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.io.OutputStream;

public class GenPopupSource {
	public void generateToZip(BaseDAO dao, OutputStream out, String popupId) throws Exception {
		throw new UnsupportedOperationException("generateToZip");
	}
}

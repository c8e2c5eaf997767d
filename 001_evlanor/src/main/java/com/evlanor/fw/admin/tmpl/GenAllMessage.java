package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.io.OutputStream;

public class GenAllMessage {
	public void generateToZip(BaseDAO dao, OutputStream out) throws Exception {
		throw new UnsupportedOperationException("generateToZip");
	}
}

package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.dao.BaseDAO;

import java.io.OutputStream;

public class GenAllSource {
	public void generateToZip(BaseDAO dao, OutputStream out, String prgmId) throws Exception {
		throw new UnsupportedOperationException("generateToZip");
	}
}

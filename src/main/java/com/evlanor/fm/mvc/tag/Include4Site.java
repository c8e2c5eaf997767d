/*
 * Custom JSP tag that includes its page attribute from a folder named by the configured site code,
 * falling back to the bare page path when that include throws.
 */
package com.evlanor.fm.mvc.tag;

import com.evlanor.fw.runtime.util.PropertyManager;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.SimpleTagSupport;

public class Include4Site extends SimpleTagSupport{

	String page;
	/**
	 * Read when each tag instance is built; if null, doTag throws before including anything.
	 */
	String siteCode = PropertyManager.getString("site.code");
	
	public Include4Site(){
		
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}
	
	@Override
	public void doTag() throws JspException, IOException {
		PageContext pageContext = (PageContext)getJspContext();
		if(siteCode==null){
			throw new IOException("site code not found");
		}
		try{
			// E.g. site code kr and page menu.jsp include kr/menu.jsp; false skips flushing first.
			pageContext.include(siteCode+"/"+page,false);
		}catch(Exception ignore){
			// fall back to the shared page when the site-specific one can't be included
			try {
				pageContext.include(page,false);
			} catch (ServletException e) {
				throw new IOException(e.getMessage());
			}
		}
	}
}

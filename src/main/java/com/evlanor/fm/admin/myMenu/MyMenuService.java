package com.evlanor.fm.admin.myMenu;

import com.evlanor.fm.common.DefaultService;

import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class MyMenuService extends DefaultService 
{
	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.admin.myMenu.MyMenu";
	}
	
	/**
	 * An insert failure is printed and rethrown, so the caller shows it instead of carrying on as
	 * though the row had been added.
	 */
	public void addMyMenu(Map selRow) throws Exception {
		try {
			this.insertDBTable("FM_MY_MENU", selRow);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
}

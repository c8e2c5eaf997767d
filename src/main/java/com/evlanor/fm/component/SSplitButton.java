/*
 * Split button that carries a command type and builds its icon class from it.
 */
package com.evlanor.fm.component;

import javax.faces.component.FacesComponent;

import org.primefaces.component.splitbutton.SplitButton;

@FacesComponent("SSplitButton")
public class SSplitButton extends SplitButton {

	public static String CMD_TYPE_INSERT = "insert";
	public static String CMD_TYPE_UPDATE = "update";
	public static String CMD_TYPE_DELETE = "delete";
	public static String CMD_TYPE_PRINT = "print";
	public static String CMD_TYPE_RELOAD = "reload";

	String cmdType;

	public String getCmdType() {
		return cmdType;
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
	}
	
	/**
	 * Replaces any configured icon: cmdType "Print" gives "icon-main-print"; a null cmdType makes
	 * toLowerCase throw.
	 */
	public String getIcon() {
		return "icon-main-" + (getCmdType().toLowerCase());
	}
}

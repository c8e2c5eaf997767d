package com.evlanor.fm.component;

import com.evlanor.fm.security.FMSecurityContextHelper;

import javax.faces.component.FacesComponent;

import org.primefaces.component.commandbutton.CommandButton;

@FacesComponent("SCommandButton")
public class SCommandButton extends CommandButton {

	public static String CMD_TYPE_INSERT = "insert";
	public static String CMD_TYPE_UPDATE = "update";
	public static String CMD_TYPE_DELETE = "delete";
	public static String CMD_TYPE_PRINT = "print";
	public static String CMD_TYPE_RELOAD = "reload";

	String cmdType;

	/**
	 * Disabled when the user lacks the permission for cmdType.
	 */
	@Override
	public boolean isDisabled() {
		// the component's own disabled state takes precedence over the permission check
		boolean isDisabled = super.isDisabled();
		if (!isDisabled) {
			isDisabled = !FMSecurityContextHelper.checkMethodPermission(this.cmdType);
		}
		return isDisabled;
	}

	public String getCmdType() {
		return cmdType;
	}

	// appends the "<cmdType>-btn" class to the given style class
	@Override
	public void setStyleClass(String styleClass) {
		styleClass += " " + this.cmdType + "-btn";
		super.setStyleClass(styleClass);
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
		// Resets the style class to just the suffix for the new command type, dropping any class
		// set earlier.
		setStyleClass("");
	}

	/**
	 * cmdType must be set beforehand. For example, "Insert" gives "icon-main-insert".
	 */
	public String resolveIcon() {
		return "icon-main-" + (getCmdType().toLowerCase());
	}

}

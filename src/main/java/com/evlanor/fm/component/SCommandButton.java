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
	String ownStyleClass = "";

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

	// appends the "<cmdType>-btn" class, once a command type is set, to the given style class
	@Override
	public void setStyleClass(String styleClass) {
		ownStyleClass = styleClass;
		styleClass += this.cmdType == null ? "" : " " + this.cmdType + "-btn";
		super.setStyleClass(styleClass);
	}

	public void setCmdType(String cmdType) {
		this.cmdType = cmdType;
		// The style class set earlier is kept, with the suffix of the new command type after it.
		setStyleClass(ownStyleClass);
	}

	/**
	 * cmdType must be set beforehand. For example, "Insert" gives "icon-main-insert".
	 */
	public String resolveIcon() {
		return "icon-main-" + (getCmdType().toLowerCase());
	}

}

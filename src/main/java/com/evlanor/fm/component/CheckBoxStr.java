/*
 * Checkbox group tied to the CheckBoxStr renderer, which allows a comma-joined String value;
 * validateValue is empty, so none of the inherited checks run on the submitted value.
 */
package com.evlanor.fm.component;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;

@FacesComponent(value = "CheckBoxStr")
public class CheckBoxStr extends SelectManyCheckbox {

	public CheckBoxStr() {
		setRendererType("CheckBoxStr");
	}

	@Override
	protected void validateValue(FacesContext context, Object value) {}

}

/*
 * Multi-select list tied to the SelectManyMenuStr renderer, which accepts a comma-joined String
 * value; validateValue is overridden empty, so the inherited value checks are skipped.
 */
package com.evlanor.fm.component;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.selectmanymenu.SelectManyMenu;

@FacesComponent(value = "SelectManyMenuStr")
public class SelectManyMenuStr extends SelectManyMenu {

	public SelectManyMenuStr() {
		setRendererType("SelectManyMenuStr");
	}

	@Override
	protected void validateValue(FacesContext context, Object value) {
		// must not see convert-error
	}

}

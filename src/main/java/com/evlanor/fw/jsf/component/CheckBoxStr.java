/*
 * A PrimeFaces many-checkbox component, registered under CheckBoxStr, that uses a renderer of the
 * same type and runs no value validation.
 */
package com.evlanor.fw.jsf.component;

import javax.faces.component.FacesComponent;
import javax.faces.context.FacesContext;

import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;

@FacesComponent("CheckBoxStr")
public class CheckBoxStr extends SelectManyCheckbox {
    public CheckBoxStr() {
        this.setRendererType("CheckBoxStr");
    }


    protected void validateValue(FacesContext context, Object value) {
    }
}

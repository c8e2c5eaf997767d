/*
 * PrimeFaces select-many checkbox renderer that lets the component bind to one comma-separated
 * String. When rendering, a value that the parent renderer rejects is split on commas if it is a
 * String. When decoding, a submitted String array is joined back into a single value with
 * ArrUtil.join.
 */
package com.evlanor.fw.jsf.component;

import com.evlanor.fw.runtime.util.ArrUtil;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.UISelectMany;
import javax.faces.context.FacesContext;
import javax.faces.convert.ConverterException;
import javax.faces.render.FacesRenderer;

import org.primefaces.component.selectmanycheckbox.SelectManyCheckboxRenderer;

@FacesRenderer(componentFamily = "org.primefaces.component", rendererType = "CheckBoxStr")
public class CheckBoxStrRenderer extends SelectManyCheckboxRenderer {
    @Override
    protected Object getValues(UIComponent component) {
        Object value = null;
        try {
            value = super.getValues(component);
        }catch( FacesException e ) {
            UISelectMany selectMany = (UISelectMany) component;
            value = selectMany.getValue();
            // For example the value "A,B" becomes {"A","B"}; any value that is neither accepted by
            // the parent nor a String raises a new FacesException.
            if( value instanceof String ) {
                value = (((String)value).split(","));
            }else {
                throw new FacesException("Value of '" + component.getClientId() + "'"
                        + "must be an array or a collection or a string");
            }
        }
        return value;
    }
    @Override
    public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
        if( submittedValue instanceof String[] ) {
             // Submitted values of any other type are returned unchanged.
             return ArrUtil.join((String[])submittedValue);
        }else {
            return submittedValue;
        }
    }
}

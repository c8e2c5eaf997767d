/*
 * Lets a checkbox group be bound to a String. When the parent renderer rejects a String value
 * during rendering, this renderer splits it on commas instead, and on decode it joins the checked
 * values back into one String via ArrUtil.join.
 */
package com.evlanor.fm.component;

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
		try {
			return super.getValues(component);
		} catch (FacesException ex) {
			// the value may be a comma separated string; split it into an array, otherwise throw
			UISelectMany selectMany = (UISelectMany) component;
			Object value = selectMany.getValue();
			if (value instanceof String) {
				// E.g. "A,B" gives {"A","B"}; a value that isn't a String, null included, reaches
				// the throw below.
				return ((String) value).split(",");
			}
			throw new FacesException("Value of '" + component.getClientId() + "'" + "must be an array or a collection or a string");
		}
	}

	@Override
	public Object getConvertedValue(FacesContext context, UIComponent component, Object submittedValue) throws ConverterException {
		if (submittedValue instanceof String[]) {
			String[] submittedValues = (String[]) submittedValue;
			return ArrUtil.join(submittedValues);
		}

		// Anything other than a String array is returned unchanged.
		return submittedValue;
	}

}

/*
 * Reformats a date held as a String or Long from orgPattern into convertPattern for display. Both
 * patterns can be overridden per component through attributes of the same names. Conversion back
 * to an object is not done: getAsObject yields null.
 */
package com.evlanor.fm.component;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("StrDateConverter")
public class StrDateConverter implements Converter {

	/**
	 * E prints the short day-of-week name in the JVM's default locale.
	 */
	String convertPattern = "yyyy-MM-dd (E) HH:mm"; // output format
	String orgPattern = "yyyyMMddHHmmss"; // input format

    public String getConvertPattern() {
		return convertPattern;
    }

    public void setConvertPattern(String convertPattern) {
		this.convertPattern = convertPattern;
    }

	public String getOrgPattern() {
		return orgPattern;
	}

	public void setOrgPattern(String orgPattern) {
		this.orgPattern = orgPattern;
	}

	@Override
	public Object getAsObject(FacesContext context, UIComponent component,
			String value) {
        return null;
    }

    @Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
    	if(value instanceof Long){
    		value =value +"";
    	}
    	// Other non-String values are returned via toString without formatting, null as "".
    	if (value instanceof String == false) return value == null ? "" : value.toString();
    	if ("".equals(value)) return "";
    	
    	// custom : component attributes : param over
		Object orgPatternValue = component.getAttributes().get("orgPattern"); if(orgPatternValue!=null) orgPattern = (String)orgPatternValue;
		Object convertPatternValue = component.getAttributes().get("convertPattern"); if(convertPatternValue!=null) convertPattern = (String)convertPatternValue;

		SimpleDateFormat transFormat = new SimpleDateFormat(orgPattern);
        try {
			Date newDate = transFormat.parse(value.toString());
			transFormat = new SimpleDateFormat(convertPattern);
			return transFormat.format(newDate);
		} catch (ParseException e) {
			// Text that doesn't fit orgPattern is shown as "-" rather than failing the render.
			return "-";
		}
    }
}

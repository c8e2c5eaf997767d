/*
 * Converts between masked and raw strings for PrimeFaces input masks using Swing's MaskFormatter.
 * The mask is first rewritten into MaskFormatter syntax, then applied for display on output text
 * or stripped from submitted InputMask values. Null or empty masks or values pass through, and
 * formatting errors fall back to the original value.
 */
package com.evlanor.fm.component;

import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;
import javax.swing.text.MaskFormatter;

import org.primefaces.component.inputmask.InputMask;

@FacesConverter("InputMaskConverter")
public class InputMaskConverter implements Converter {

	public static void main(String[] args) {
		try {
			InputMaskConverter converter = new InputMaskConverter();
			String s = converter.getMaskedStr("999.999", "227736");
			System.out.println(s);
		} catch (Exception e) {
			System.out.println(e.toString());
		}

	}

	/**
	 * Maps '9' to '#' (a digit) and 'a' to 'A' (a letter or digit), keeping other characters as
	 * literals; e.g. "999.999" becomes "###.###".
	 */
	protected String getJavaMask(String htmlMask) {
		int len = htmlMask.length();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len; i++) {
			char c = htmlMask.charAt(i);
			switch (c) {
				case '9' :
					sb.append("#");
					break;
				case 'a' :
					sb.append("A");
					break;
				default :
					sb.append(c);
			}
		}
		return sb.toString();
	}

	protected String getMaskedStr(String htmlMask, String val) throws Exception {
		if (htmlMask == null || val == null || "".equals(val)) {
			return val;
		}
		int len = htmlMask.length();
		if (len == 0) {
			return val;
		}
		MaskFormatter mf = new MaskFormatter(getJavaMask(htmlMask));
		// With this off, the value holds only the placeholder characters: "227736" formats as
		// "227.736", and stringToValue turns "227.736" back into "227736".
		mf.setValueContainsLiteralCharacters(false);
		return mf.valueToString(val);
	}

	protected String getUnMaskedStr(String htmlMask, String val) throws Exception {
		if (htmlMask == null || val == null || "".equals(val)) {
			return val;
		}
		int len = htmlMask.length();
		if (len == 0) {
			return val;
		}
		MaskFormatter mf = new MaskFormatter(getJavaMask(htmlMask));
		mf.setValueContainsLiteralCharacters(false);
		return (String) mf.stringToValue(val);
	}

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// The cast means this converter only suits InputMask components on input.
		InputMask inputMask = (InputMask) component;
		String htmlMask = inputMask.getMask();
		try {
			return getUnMaskedStr(htmlMask, value);
		} catch (Exception e) {
			e.printStackTrace();
			return value;
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// Only output text with a "mask" attribute is masked; other components get plain toString,
		// and a missing mask leaves the value as is.
		if (component instanceof HtmlOutputText) {
			try {
				String htmlMask = (String) ((HtmlOutputText) component).getAttributes().get("mask");
				if (value == null) {
					return "";
				} else {
					return getMaskedStr(htmlMask, value.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
				return value.toString();
			}
		} else {
			return value == null ? "" : value.toString();
		}
	}

}

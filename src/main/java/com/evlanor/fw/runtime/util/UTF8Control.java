/*
 * ResourceBundle.Control that reads properties bundles as UTF-8 text and falls back to the
 * configured default language. newBundle derives the locale-specific resource name and returns
 * null when it is absent, so the lookup can go on to other candidates.
 */
package com.evlanor.fw.runtime.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * properties 파일을 UTF-8로 읽는 ResourceBundle.Control
 */
public class UTF8Control extends ResourceBundle.Control {
	@Override
	public ResourceBundle newBundle(String baseName, Locale locale, String format, ClassLoader loader, boolean reload)
			throws IllegalAccessException, InstantiationException, IOException {
		String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
		InputStream in = loader.getResourceAsStream(resourceName);
		if (in == null) return null;
		try {
			return new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
		} finally {
			in.close();
		}
	}

	/** 없는 언어는 default.lang 설정의 언어로 찾는다. */
	@Override
	public Locale getFallbackLocale(String baseName, Locale locale) {
		Locale def = new Locale(PropertyManager.getString("default.lang", "ko"));
		// Null is returned when the requested locale already is the default, which ends the
		// fallback chain.
		return def.equals(locale) ? null : def;
	}
}

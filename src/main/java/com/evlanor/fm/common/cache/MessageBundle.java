/*
 * Static helpers that look up resource bundles by language code through the framework's UTF-8
 * control, and fetch or format messages from the default bundle.
 */
package com.evlanor.fm.common.cache;

import com.evlanor.fw.runtime.base.MultiplePropertiesResourceBundle;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 언어별 메시지 (UTF-8 properties). 기본 bundle은 com.evlanor.fm.common.message
 */
public class MessageBundle {
	public static final String DEFAULT_BASE_NAME = "com.evlanor.fm.common.message";

	public static ResourceBundle getBundle(String lang) {
		return getBundle(DEFAULT_BASE_NAME, lang);
	}

	public static ResourceBundle getBundle(String baseName, String lang) {
		// A null language becomes the empty Locale rather than failing in the Locale constructor.
		return ResourceBundle.getBundle(baseName, new Locale(lang == null ? "" : lang), MultiplePropertiesResourceBundle.UTF8_CONTROL);
	}

	/** 클래스 package의 message bundle */
	public static ResourceBundle getBundle(Class<?> cls, String lang) {
		// Example: for a class in com.evlanor.fm.log, the bundle name is
		// "com.evlanor.fm.log.message".
		return getBundle(cls.getPackage().getName() + ".message", lang);
	}

	public static String getString(String key, String lang) {
		return getBundle(lang).getString(key);
	}

	/**
	 * Language comes before key here, the opposite of the two-argument getString. Example: "{0}
	 * rows" with 3 gives "3 rows". A missing key throws MissingResourceException.
	 */
	public static String getString(String lang, String key, Object... args) {
		return MessageFormat.format(getBundle(lang).getString(key), args);
	}
}

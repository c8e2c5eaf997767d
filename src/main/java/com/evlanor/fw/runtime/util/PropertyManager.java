/*
 * Reads settings from a classpath properties file that is loaded once as UTF-8 on first use and
 * kept in a static field. Values are trimmed, a missing or blank value gives the caller's default,
 * and the typed getters convert the trimmed string.
 */
package com.evlanor.fw.runtime.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * fm.properties(classpath)의 설정값을 읽는다.
 */
public class PropertyManager {
	private static Properties props;

	private static synchronized Properties getProps() {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = PropertyManager.class.getClassLoader().getResourceAsStream("fm.properties")) {
				// A missing file leaves the settings empty, so every lookup returns its default.
				if (in != null)
					p.load(new java.io.InputStreamReader(in, "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			props = p;
		}
		return props;
	}

	public static String getString(String key) {
		return getString(key, null);
	}

	public static String getString(String key, String def) {
		String v = getProps().getProperty(key);
		return v == null || "".equals(v.trim()) ? def : v.trim();
	}

	public static boolean getBoolean(String key, boolean def) {
		String v = getString(key);
		return v == null ? def : Boolean.parseBoolean(v);
	}

	public static int getInt(String key, int def) {
		String v = getString(key);
		return v == null ? def : Integer.parseInt(v);
	}

	public static String[] getStringArray(String key, String[] def) {
		String v = getString(key);
		// Commas and the spaces around them split the value, e.g. "a , b" gives {"a", "b"}.
		return v == null ? def : v.split("\\s*,\\s*");
	}
}

/*
 * Holds a single shared instance that reads gen.* settings through PropertyManager, with a
 * fallback for each. GenConfig is an inner class, and each of its getters looks its value up again
 * on every call.
 */
package com.evlanor.fw.admin.tmpl;

import com.evlanor.fw.runtime.util.PropertyManager;

/**
 * 소스 생성 설정 (fm.properties의 gen.* 값)
 */
public class GenHelper {
	private static final GenHelper INSTANCE = new GenHelper();

	public static GenHelper getInstance() {
		return INSTANCE;
	}

	public String getProp(String key, String def) {
		return PropertyManager.getString(key, def);
	}

	public GenConfig getGenConfig() {
		return new GenConfig();
	}

	/** 생성 파일의 경로 접두어 */
	public class GenConfig {
		public String getJavaPathPrefix() {
			return getProp("gen.java.prefix", "src/main/java/");
		}

		public String getWebAppPathPrefix() {
			return getProp("gen.web.prefix", "src/main/webapp/");
		}

		public String getPopupMapperPathPrefix() {
			return getProp("gen.popup.mapper.prefix", "src/main/resources/com/evlanor/popup/");
		}
	}
}

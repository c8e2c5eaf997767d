/*
 * Gives plugin controllers a shared request cycle. chkBefore makes sure the security context holds
 * a logged-in UserVO, logging in with USER_ID and USER_PWD from the parameters when needed. A
 * service call then runs and the result goes back as a Java-serialized object. Serialized request
 * bodies are read through a class filter limited to a few java.* packages, and any exception
 * becomes a 500 response carrying its message.
 */
package com.evlanor.fm.admin.plugin;

import com.evlanor.fm.common.BaseTableBean;
import com.evlanor.fm.common.CodeHandler;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fm.security.login.LoginView;
import com.evlanor.fw.admin.tmpl.GenHelper;

import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.http.HttpEntity;
import org.apache.http.entity.InputStreamEntity;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.core.context.SecurityContextHolder;

public class PluginController {
	// 리다이렉트를 안보내도록 제어함
	class NotRedirectResponse extends HttpServletResponseWrapper {
		public NotRedirectResponse(HttpServletResponse response) {
			super(response);
		}

		/**
		 * Doing nothing here keeps the login flow from redirecting, so the same response can still
		 * carry the serialized reply.
		 */
		@Override
		public void sendRedirect(String location) throws IOException {
		}
	}
	
	@Autowired
	CodeHandler codeHdr;
	
	protected void processError(HttpServletResponse response, Exception e) {
		e.printStackTrace();
		
		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		try {
			// String.valueOf turns a null message into the text "null" instead of failing.
			response.getOutputStream().write(String.valueOf(e.getMessage()).getBytes("UTF-8"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	protected boolean login(final String userId, final String pwd, HttpServletRequest request,
			final HttpServletResponse response, boolean isFirst) {
		LoginView loginView = new LoginView();
		loginView.setUserId(userId);
		loginView.setPassword(pwd);
		loginView.setLanguage(request.getLocale().getLanguage());
		try {
			loginView.doLogin(request, new NotRedirectResponse(response));

			// A "prefix" entry holding the generator's Java, web-app and popup-mapper path
			// prefixes is added to the map that getAllList returns.
			Map codeMap = codeHdr.getAllList();

			Map prefixMap = new HashMap();

			prefixMap.put("java", GenHelper.getInstance().getGenConfig().getJavaPathPrefix());
			prefixMap.put("web", GenHelper.getInstance().getGenConfig().getWebAppPathPrefix());
			prefixMap.put("popup_sql", GenHelper.getInstance().getGenConfig().getPopupMapperPathPrefix());

			codeMap.put("prefix", prefixMap);

			// chkBefore passes false, so during a normal request only the endpoint's own result is
			// written; the code map goes out only when a caller passes true.
			if (isFirst)
				writeResponse(response, codeMap);

			return true;
		} catch (Exception e) {
			processError(response, e);

			return false;
		}
	}

	/**
	 * Clients must read the reply with ObjectInputStream; data that is not Serializable makes
	 * writeObject throw, which the callers send to processError.
	 */
	protected void writeResponse(HttpServletResponse response, Object data) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(response.getOutputStream());

		out.writeObject(data);
	}

	protected boolean chkBefore(Map<String, String> params, HttpServletRequest request, HttpServletResponse response) {
		boolean isOK = true;

		// A login is attempted when the principal is any other type than UserVO, and also when it
		// is a UserVO but isLogin is false.
		Object userVO = SecurityContextHolder.getContext().getAuthentication().getPrincipal();

		if (userVO instanceof UserVO) {
			if (!UserVO.isLogin()) {
				isOK = login(params.get("USER_ID"), params.get("USER_PWD"), request, response, false);
				// The principal is read again so the check below sees the one left after the login
				// attempt.
				userVO = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
			}
		} else {
			isOK = login(params.get("USER_ID"), params.get("USER_PWD"), request, response, false);
			userVO = SecurityContextHolder.getContext().getAuthentication().getPrincipal();
		}

		if (isOK && userVO instanceof UserVO) {
			UserVO vo = (UserVO) userVO;
			vo.setSelectedPrgmId(999999);
		}

		return isOK;
	}

	protected void insert(BaseTableBean bean, PluginService service, Map params, Map[] list,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			if (chkBefore(params, request, response)) {
				service.insertFromPlugin(bean, params, list);
				writeResponse(response, params);
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

	protected Map getParamMapFromStream(HttpServletRequest request) throws Exception {
		HttpEntity entity = new InputStreamEntity(request.getInputStream(), request.getContentLength());

		ObjectInputStream ois = new ObjectInputStream(entity.getContent()) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// Every class in the stream, nested ones included, is checked by name before it is
				// loaded; anything rejected ends the read with InvalidClassException.
				if (!isParamClass(desc.getName()))
					throw new InvalidClassException(desc.getName(), "unsupported parameter type");
				return super.resolveClass(desc);
			}
		};
		return (Map) ois.readObject();
	}

	/**
	 * Example: "[[Ljava.lang.String;" loses both brackets, then the L and semicolon, leaving
	 * java.lang.String, which passes; "[I" leaves the single letter I, a primitive array, which
	 * passes; a class outside the four listed packages fails.
	 */
	private static boolean isParamClass(String name) {
		String type = name;
		boolean isArray = false;
		while (type.startsWith("[")) {
			type = type.substring(1);
			isArray = true;
		}
		if (isArray) {
			if (type.length() == 1)
				return true;
			if (type.startsWith("L") && type.endsWith(";"))
				type = type.substring(1, type.length() - 1);
		}
		return type.startsWith("java.lang.") || type.startsWith("java.util.") || type.startsWith("java.math.")
				|| type.startsWith("java.sql.");
	}

	protected Map[] getParamList(Map params) {
		// Removing LIST keeps the row array out of the map that later serves as the shared column
		// values; the result is null when LIST is absent, and a ClassCastException is thrown when
		// it is not a Map array.
		return (Map[]) params.remove("LIST");
	}

	protected void addDefaultVal(Map param, String key, String defaultVal) {
		// A key mapped to null counts as missing and is overwritten too.
		if (param.get(key) == null)
			param.put(key, defaultVal);
	}

	protected void update(BaseTableBean bean, PluginService service, Map params, Map[] list,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			if (chkBefore(params, request, response)) {
				service.updateFromPlugin(bean, params, list);
				writeResponse(response, params);
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}

	protected void delete(BaseTableBean bean, PluginService service, Map params, Map[] list,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			if (chkBefore(params, request, response)) {
				service.deleteFromPlugin(bean, params, list);
				writeResponse(response, params);
			}
		} catch (Exception e) {
			processError(response, e);
		}
	}
}

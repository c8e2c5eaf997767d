package com.evlanor;

import com.evlanor.fm.security.FMAuthenticationProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;

/** The program's root context over its own H2 database (created and seeded like at start). */
public class TestContext {

	public static ClassPathXmlApplicationContext start(String dbName) {
		System.setProperty("db.url", "jdbc:h2:mem:" + dbName + ";DB_CLOSE_DELAY=-1");
		try {
			return new ClassPathXmlApplicationContext("spring/root-context.xml");
		} finally {
			System.clearProperty("db.url");
		}
	}

	/** Signs in through the program's authentication provider, as the login page does. */
	public static void signIn(ClassPathXmlApplicationContext ctx, String loginId, String password) {
		FMAuthenticationProvider provider = (FMAuthenticationProvider) ctx.getBean("fmAuthenticationProvider");
		SecurityContextHolder.getContext().setAuthentication(
				provider.authenticate(new UsernamePasswordAuthenticationToken(loginId, password)));
	}

	/** map("K1", v1, "K2", v2, ...) */
	public static Map map(Object... kv) {
		Map m = new HashMap();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** Runs the (possibly protected) method name of cls on target; an exception it throws is rethrown as it is. */
	public static Object call(Object target, Class<?> cls, String name, Object... args) throws Throwable {
		for (Method m : cls.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				try {
					return m.invoke(target, args);
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		throw new NoSuchMethodException(name);
	}
}

/*
 * Drives the provider bean directly with username/password tokens against the shared context's
 * seeded users. A right password yields a UserVO principal carrying its roles, and an unknown id
 * throws UsernameNotFoundException. Wrong passwords throw BadCredentialsException until the fifth
 * wrong try in a row, which throws FMPasswordInputNumberException and locks the account. The
 * failure count for "user" is kept in the shared database, so it carries over between calls and
 * tests.
 */
package com.evlanor.fm.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlanor.TestContext;
import com.evlanor.fm.exception.FMPasswordInputNumberException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.userdetails.UsernameNotFoundException;

/** Signs in against the seeded H2 data through the program's own root context. */
public class FMAuthenticationProviderTest {
	static ClassPathXmlApplicationContext ctx;
	static FMAuthenticationProvider provider;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("authTest");
		// The bean is looked up by name and cast, so it must be registered as
		// "fmAuthenticationProvider".
		provider = (FMAuthenticationProvider) ctx.getBean("fmAuthenticationProvider");
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void rightPasswordSignsInWithRoles() {
		Authentication a = provider.authenticate(new UsernamePasswordAuthenticationToken("admin", "admin1234"));
		UserVO user = (UserVO) a.getPrincipal();
		assertEquals("admin", user.getLoginId());
		assertTrue(user.hasRole(new String[] { "ROLE_SUPER_ADMIN" }));
	}

	@Test(expected = UsernameNotFoundException.class)
	public void unknownIdIsRefused() {
		provider.authenticate(new UsernamePasswordAuthenticationToken("nobody", "x"));
	}

	@Test
	public void wrongPasswordsAreCountedUpToTheLimitAndAResetClearsThem() {
		// Four wrong tries, i from 1 to 4, stay one below the limit.
		for (int i = 1; i < 5; i++) {
			try {
				provider.authenticate(new UsernamePasswordAuthenticationToken("user", "wrong"));
				fail();
			} catch (BadCredentialsException e) {
			}
		}
		// a right password before the limit resets the count
		provider.authenticate(new UsernamePasswordAuthenticationToken("user", "user1234"));
		// With the count back at zero, tries 1 to 4 throw BadCredentialsException and try 5 throws
		// FMPasswordInputNumberException instead.
		for (int i = 1; i <= 5; i++) {
			try {
				provider.authenticate(new UsernamePasswordAuthenticationToken("user", "wrong"));
				fail();
			} catch (BadCredentialsException e) {
				assertTrue(i < 5);
			} catch (FMPasswordInputNumberException e) {
				assertEquals(5, i);
			}
		}
		// Once locked, even the right password is refused.
		try {
			provider.authenticate(new UsernamePasswordAuthenticationToken("user", "user1234"));
			fail("locked after the limit");
		} catch (FMPasswordInputNumberException e) {
		}
	}
}

/*
 * Tests the password reset and mail confirmation flow. The provider authenticates id plus e-mail
 * or id plus name tokens, and the service mails a link holding a token. authenticationEmailLink
 * with two passwords changes the password once, and its one-argument form confirms the mail once.
 * In start the service's mailSender is replaced by a JavaMailSenderImpl subclass that keeps the
 * last message in sent instead of sending it, and requestToken reads the token out of that
 * message.
 */
package com.evlanor.fm.security.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.evlanor.TestContext;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.FMAuthenticationProvider;
import com.evlanor.fm.security.UserIdAndEmailAuthenticationToken;
import com.evlanor.fm.security.UserIdAndNameAuthenticationToken;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;

/** Reset mail by id + e-mail / id + name, change by the mail's token, sign-up confirmation. */
public class PasswordServiceTest {
	static ClassPathXmlApplicationContext ctx;
	static PasswordService service;
	static FMAuthenticationProvider provider;
	static SimpleMailMessage sent;

	@BeforeClass
	public static void start() {
		ctx = TestContext.start("passwordTest");
		service = ctx.getBean(PasswordService.class);
		provider = ctx.getBean(FMAuthenticationProvider.class);
		// Assigned directly to the field, so it must be reachable from this package.
		service.mailSender = new JavaMailSenderImpl() {
			@Override
			public void send(SimpleMailMessage m) {
				sent = m;
			}
		};
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	String requestToken(String type) throws Exception {
		// "IE" picks the id plus e-mail token; any other type picks id plus name. The type is also
		// passed on to the service.
		service.requestPwdInitEmail("IE".equals(type) ? provider.authenticate(new UserIdAndEmailAuthenticationToken("user", "user@localhost"))
				: provider.authenticate(new UserIdAndNameAuthenticationToken("user", "사용자")), type);
		assertEquals("user@localhost", sent.getTo()[0]);
		// Takes everything after the first "token=" to the end of the text, so the token must
		// close the mail. For example, "...?token=abc" gives "abc".
		return sent.getText().substring(sent.getText().indexOf("token=") + 6);
	}

	@Test(expected = BadCredentialsException.class)
	public void wrongEmailIsRefused() {
		provider.authenticate(new UserIdAndEmailAuthenticationToken("user", "other@localhost"));
	}

	@Test
	public void tokenChangesThePasswordOnceWhenConfirmed() throws Exception {
		String token = requestToken("IN");
		try {
			// Mismatched passwords fail with the Korean confirm message and leave the token
			// usable, as the next call shows.
			service.authenticationEmailLink(token, "new12345", "new1234");
			fail();
		} catch (Exception e) {
			assertEquals(MessageBundle.getString("passwordAuth.failure.confirm", "ko"), e.getMessage());
		}
		service.authenticationEmailLink(token, "new12345", "new12345");
		provider.authenticate(new UsernamePasswordAuthenticationToken("user", "new12345"));
		try {
			// A second use of the same token fails with the e-mail error message.
			service.authenticationEmailLink(token, "x", "x");
			fail("the token is used up");
		} catch (Exception e) {
			assertEquals(MessageBundle.getString("emailAuth.failure.error", "ko"), e.getMessage());
		}
		// A new token puts the seeded password back for later sign-ins.
		service.authenticationEmailLink(requestToken("IE"), "user1234", "user1234");
	}

	@Test
	public void signUpTokenConfirmsTheMail() throws Exception {
		String token = requestToken("IE");
		// The one-argument overload confirms the mail; a second use must throw with a message.
		service.authenticationEmailLink(token);
		try {
			service.authenticationEmailLink(token);
			fail();
		} catch (Exception e) {
			assertTrue(e.getMessage() != null);
		}
	}
}

/*
 * Checks a login request against the FM_USER row for its login ID and returns an authenticated
 * token that carries a UserVO. authenticate loads the row and the role names through LoginService
 * and rejects missing or disabled users. It then branches on the token type. The email and name
 * tokens are compared to the EMAIL or USER_NM column. A plain ID and password goes through the
 * failure-count lock and then the password check. The failure count is kept in the database,
 * raised on a wrong password and reset on success.
 */
package com.evlanor.fm.security;

import com.evlanor.fm.exception.FMPasswordInputNumberException;
import com.evlanor.fm.security.login.LoginConstant;
import com.evlanor.fm.security.login.LoginService;
import com.evlanor.fw.runtime.util.NumberUtil;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.authentication.AuthenticationProvider;
import org.springframework.security.authentication.AuthenticationServiceException;
import org.springframework.security.authentication.BadCredentialsException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.authentication.dao.SaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.userdetails.UsernameNotFoundException;
import org.springframework.stereotype.Component;

/**
 * 로그인 ID + 비밀번호, ID + 이메일, ID + 이름으로 FM_USER의 사용자를 확인한다.<br>
 * 비밀번호가 틀리면 실패 횟수를 올리고, password.security.invaildInputNumber 회를 넘으면 FMPasswordInputNumberException.
 */
@Component("fmAuthenticationProvider")
public class FMAuthenticationProvider extends LoginConstant implements AuthenticationProvider {

	@Autowired
	LoginService loginService;
	@Autowired
	PasswordEncoder passwordEncoder;
	@Autowired
	SaltSource saltSource;

	@Override
	public Authentication authenticate(Authentication authentication) throws AuthenticationException {
		// The principal is turned into a string, so a null principal becomes the text "null" and
		// is looked up as such.
		String loginId = String.valueOf(authentication.getPrincipal());
		Map param = new HashMap();
		param.put("LOGIN_ID", loginId);
		// The same map is reused as the parameter of selectUserRoles and of both failure-count
		// updates, so all these queries see this login ID and this flag.
		param.put("BY_PASS_COMMON_PARAM", "Y");
		try {
			Map row = loginService.selectOneByQueryKey("selectUser", param);
			if (row == null)
				throw new UsernameNotFoundException(loginId);
			UserVO user = new UserVO(row, loginService.<String>selectListByQueryKey("selectUserRoles", param));
			if (!user.isEnabled())
				throw new DisabledException(loginId);
			String given = String.valueOf(authentication.getCredentials());

			// The email and name branches return before the lock check, so they neither read nor
			// change AUTH_FAIL_CNT.
			if (authentication instanceof UserIdAndEmailAuthenticationToken) {
				if (!given.equals(row.get("EMAIL"))) throw new BadCredentialsException(loginId);
				return authenticated(new UserIdAndEmailAuthenticationToken(user, given));
			}
			if (authentication instanceof UserIdAndNameAuthenticationToken) {
				if (!given.equals(row.get("USER_NM"))) throw new BadCredentialsException(loginId);
				return authenticated(new UserIdAndNameAuthenticationToken(user, given));
			}

			// A limit of 0 or below, which is the default, turns the lock off. With limit 5, a row
			// whose AUTH_FAIL_CNT is already 5 is refused before the password is compared.
			int limit = PropertyManager.getInt("password.security.invaildInputNumber", 0);
			if (limit > 0 && NumberUtil.getInt(row.get("AUTH_FAIL_CNT")) >= limit)
				throw new FMPasswordInputNumberException(loginId);

			if (!isPasswordValid(user, given)) {
				loginService.updateByQueryKey(UPDATE_AUTH_FAIL_QUERY_KEY, param);
				// The row was read before the update, so one is added here: with limit 5 and a
				// stored count of 4, this wrong password makes the count 5 and raises the lock
				// exception instead of bad credentials.
				if (limit > 0 && NumberUtil.getInt(row.get("AUTH_FAIL_CNT")) + 1 >= limit)
					throw new FMPasswordInputNumberException(loginId);
				throw new BadCredentialsException(loginId);
			}
			loginService.updateByQueryKey("resetAuthFail", param);
			// Credentials are null in the returned token, so the password is not kept with the
			// signed-in user.
			return new UsernamePasswordAuthenticationToken(user, null, user.getAuthorities());
		} catch (AuthenticationException e) {
			throw e;
		} catch (Exception e) {
			throw new AuthenticationServiceException(e.getMessage(), e);
		}
	}

	private boolean isPasswordValid(UserVO user, String given) {
		// With encryption on, the stored PASSWORD is checked through the encoder using the salt
		// the SaltSource gives for this user. Otherwise the given text must equal the stored text.
		if (PropertyManager.getBoolean("password.security.encryption", false))
			return passwordEncoder.isPasswordValid(user.getPassword(), given, saltSource.getSalt(user));
		return given.equals(user.getPassword());
	}

	private Authentication authenticated(AbstractAuthenticationToken token) {
		// The email and name tokens are built with no authorities and are not marked authenticated
		// by their constructor, so this is set here explicitly.
		token.setAuthenticated(true);
		return token;
	}

	@Override
	public boolean supports(Class<?> authentication) {
		return UsernamePasswordAuthenticationToken.class.isAssignableFrom(authentication)
				|| UserIdAndEmailAuthenticationToken.class.isAssignableFrom(authentication)
				|| UserIdAndNameAuthenticationToken.class.isAssignableFrom(authentication);
	}
}

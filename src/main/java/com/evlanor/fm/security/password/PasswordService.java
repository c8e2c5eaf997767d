/*
 * Handles password reset and change against FM_USER through the Password query namespace. A reset
 * starts when a user authenticated by ID plus email or ID plus name is sent a mail holding a
 * random token, which is stored on their row. The link later resolves that token back to the row,
 * either to complete email verification or to set a new password. Every parameter map carries
 * BY_PASS_COMMON_PARAM Y, the same flag FMAuthenticationProvider sets.
 */
package com.evlanor.fm.security.password;

import com.evlanor.fm.common.DefaultService;
import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.util.PropertyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.security.authentication.dao.SaltSource;
import org.springframework.security.authentication.encoding.PasswordEncoder;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

/**
 * 비밀번호 재설정 메일, 메일 링크(token) 인증, 비밀번호 변경
 */
@Service
public class PasswordService extends DefaultService {
	private static final long serialVersionUID = 1L;

	@Autowired
	transient PasswordEncoder passwordEncoder;
	@Autowired
	transient SaltSource saltSource;
	@Autowired
	transient JavaMailSender mailSender;

	@Override
	protected String getNameSpace() {
		return "com.evlanor.fm.security.password.Password";
	}

	/** 인증된 사용자에게 token 링크가 든 비밀번호 재설정 메일을 보낸다. (authType: IE, IN) */
	public void requestPwdInitEmail(Authentication auth, String authType) throws Exception {
		UserVO user = (UserVO) auth.getPrincipal();
		// A random UUID with its hyphens removed, so 32 hex characters.
		String token = UUID.randomUUID().toString().replace("-", "");
		Map param = byPass();
		param.put("USER_ID", user.getUserId());
		param.put("AUTH_TOKEN", token);
		updateByQueryKey("updateAuthToken", param);

		SimpleMailMessage mail = new SimpleMailMessage();
		mail.setFrom(PropertyManager.getString("mail.from", "admin@localhost"));
		// The recipient is taken from the EMAIL column of the user's row.
		mail.setTo((String) user.get("EMAIL"));
		mail.setSubject("[" + authType + "] password reset");
		// The link opens the password page with the token as a query parameter, under the base URL
		// set by mail.link.base.
		mail.setText(PropertyManager.getString("mail.link.base", "http://localhost:8080") + "/login/password.xhtml?token=" + token);
		mailSender.send(mail);
	}

	/** 가입 메일 링크의 token을 확인하고 메일 인증을 완료한다. */
	public void authenticationEmailLink(String authToken) throws Exception {
		Map param = findByToken(authToken);
		// The found user row, with the bypass flag added, is passed as is as the update parameter.
		updateByQueryKey("updateEmailAuth", param);
	}

	/** 재설정 메일 링크의 token으로 사용자를 찾아 비밀번호를 바꾼다. */
	public void authenticationEmailLink(String authToken, String password, String passwordConfirm) throws Exception {
		// The inputs are checked before the token lookup, so a mismatch fails without touching the
		// database.
		checkConfirm(password, passwordConfirm);
		Map user = findByToken(authToken);
		// The row is wrapped in a UserVO so that updatePassword and the salt source treat it the
		// same way as a signed-in user.
		updatePassword(new UserVO(user), password);
	}

	public void chgPassword(UserVO user, String password, String passwordConfirm) throws Exception {
		checkConfirm(password, passwordConfirm);
		updatePassword(user, password);
		// the signed-in user's change date, read by the expiry check (FMPhaseListener.chkPwdDate)
		user.put("PWD_CHG_TMS", new java.util.Date());
	}

	private void checkConfirm(String password, String passwordConfirm) throws Exception {
		// Fails for a null or empty password or for any difference from the confirmation, with a
		// message in the current view language.
		if (password == null || "".equals(password) || !password.equals(passwordConfirm))
			throw new Exception(MessageBundle.getString("passwordAuth.failure.confirm", getLang()));
	}

	private Map findByToken(String authToken) throws Exception {
		Map param = byPass();
		param.put("AUTH_TOKEN", authToken);
		Map user = selectOneByQueryKey("selectUserByToken", param);
		// The query runs even for a null token. This check turns that case into the same failure
		// message as an unknown token.
		if (authToken == null || user == null)
			throw new Exception(MessageBundle.getString("emailAuth.failure.error", getLang()));
		user.put("BY_PASS_COMMON_PARAM", "Y");
		return user;
	}

	private void updatePassword(UserVO user, String password) throws Exception {
		if (PropertyManager.getBoolean("password.security.encryption", false))
			password = passwordEncoder.encodePassword(password, saltSource.getSalt(user));
		Map param = byPass();
		param.put("USER_ID", user.getUserId());
		param.put("PASSWORD", password);
		updateByQueryKey("updatePassword", param);
	}

	private Map byPass() {
		Map param = new HashMap();
		param.put("BY_PASS_COMMON_PARAM", "Y");
		return param;
	}
}

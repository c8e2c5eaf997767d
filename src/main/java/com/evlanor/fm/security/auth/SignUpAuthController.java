/*
 * Handles the GET link from a sign-up verification email: the path token goes to PasswordService,
 * and the signup_auth view renders the outcome with a message and success flag.
 */
package com.evlanor.fm.security.auth;

import com.evlanor.fm.common.cache.MessageBundle;
import com.evlanor.fm.security.password.PasswordService;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;

@Controller("signUpAuthController")
public class SignUpAuthController {
	
	@Autowired
	private transient PasswordService passwordService;
	
	
	@RequestMapping(value = "/auth/account/{at}", method=RequestMethod.GET, produces = "text/html")
	public ModelAndView authSignUp(@PathVariable("at") String authToken, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String msg = null;
		boolean isSuccess = false;
		try{
			// If this throws, the steps below are skipped, isSuccess stays false and the exception
			// message is shown instead.
			passwordService.authenticationEmailLink(authToken);
			String lang = request.getLocale().getLanguage();
			// Falls back to the Korean bundle when the request locale has no language.
			if(lang == null || "".equals(lang))lang="ko";
			msg = MessageBundle.getBundle(lang).getString("msg_alert_email_auth_complete");
			isSuccess = true;
		}catch(Exception e){
			msg = e.getMessage();
		}
		Map<String, Object> model = new HashMap<String, Object>();
		model.put("msg", msg);
		model.put("isSuccess", isSuccess);
		// msg may be null when the caught exception carried no message.
		return new ModelAndView("signup_auth",model);
	}
}

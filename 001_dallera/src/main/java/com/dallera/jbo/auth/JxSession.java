package com.dallera.jbo.auth;

import com.dallera.jbo.base.JxUserInfo;
import com.dallera.jbo.util.JxException;
import com.opensymphony.xwork2.ActionContext;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.struts2.StrutsStatics;

/**
 * 当前用户会话. The user is the one the container signed in for the current request (the
 * sign-in stand-in is the container's BASIC auth); outside a request there is none.
 */
public class JxSession {

	public static final String MESSAGE = "JX_MESSAGE";
	public static final String PROGRESS = "JX_PROGRESS";

	/**
	 * @return the request of the running action, null outside one
	 */
	public static HttpServletRequest getRequest() {
		ActionContext context = ActionContext.getContext();
		return context == null ? null : (HttpServletRequest) context.get(StrutsStatics.HTTP_REQUEST);
	}

	public static Locale getUserLocale() {
		HttpServletRequest request = getRequest();
		return request == null ? Locale.getDefault() : request.getLocale();
	}

	/**
	 * @return the language tag, such as "zh-CN"
	 */
	public static String getUserLang() {
		return getUserLocale().toLanguageTag();
	}

	public static String getUserId() {
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getRemoteUser();
	}

	/**
	 * @return the signed-in user, null when nobody is
	 */
	public static JxUserInfo getJxUserInfo() {
		HttpServletRequest request = getRequest();
		if (request == null || request.getRemoteUser() == null) return null;
		return new JxUserInfo(request.getRemoteUser(), getUserLang(), request.getRemoteAddr(), request.getRemoteHost());
	}

	/**
	 * @return the request parameter "app", null outside a request
	 */
	public static String getAppName() throws JxException {
		HttpServletRequest request = getRequest();
		return request == null ? null : request.getParameter("app");
	}

	/**
	 * Keeps the message and the progress of a long task in the HTTP session.
	 */
	public static void putMessageAndProgress(String message, double progress) {
		HttpServletRequest request = getRequest();
		if (request == null) return;
		HttpSession session = request.getSession();
		session.setAttribute(MESSAGE, message);
		session.setAttribute(PROGRESS, progress);
	}
}

package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.log.LogMgr;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.util.Properties;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * The log lines of the SDK calls and of the downloads the web tier serves.
 */
public final class LogUtils {

	private static final Logger log = LogMgr.getLogger(LogUtils.class);

	private LogUtils() {
	}

	/** An SDK call of a user on a page (the SDK entry point). */
	public static void LogSDK(String userName, String pageName, String message) {
		log.info("SDK " + pageName + " [" + userName + "] " + message);
	}

	/** A message of the SDK call the request makes, for the session's user. */
	public static void LogSDK(HttpServletRequest request, HttpSession session, String message) {
		LogSDK(LoginMgr.getLoginMgr(session).getUserName(), request.getServletPath(), message);
	}

	/** The SDK call the request makes, with the names of its parameters. */
	public static void LogSDK(HttpServletRequest request, HttpSession session, Properties requestParams) {
		LogSDK(request, session, "parameters " + new TreeSet<>(requestParams.stringPropertyNames()));
	}

	/** The SDK call the request makes, with the names of its parameters and a message. */
	public static void LogSDK(HttpServletRequest request, HttpSession session, Properties requestParams, String message) {
		LogSDK(request, session, "parameters " + new TreeSet<>(requestParams.stringPropertyNames()) + ": " + message);
	}

	public static void LogSDKError(String message) {
		log.severe(message);
	}

	/** A step (title) of a download of a file, with the bytes sent so far. */
	public static void logDownLoad(String userName, String fileName, long length, String title) {
		log.info(title + ": " + fileName + " (" + length + " bytes) [" + userName + "]");
	}
}

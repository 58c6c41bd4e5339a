package com.dorviza.webcenter.jsp;

import jakarta.servlet.http.HttpSession;

/**
 * Keeps a session from timing out while a long request (an export, a bulk creation) runs for it:
 * the first enter switches the session's inactivity timeout off, and the exit that matches it
 * puts the timeout back. Requests of one session may nest.
 */
public final class NonTimeOutRequestUtil {

	private static final String RUNNING = NonTimeOutRequestUtil.class.getName() + ".running";
	private static final String TIMEOUT = NonTimeOutRequestUtil.class.getName() + ".timeout";

	private NonTimeOutRequestUtil() {
	}

	public static synchronized void enter(HttpSession session) {
		Integer running = (Integer) session.getAttribute(RUNNING);
		if (null == running) {
			session.setAttribute(TIMEOUT, session.getMaxInactiveInterval());
			session.setMaxInactiveInterval(-1);
			running = 0;
		}
		session.setAttribute(RUNNING, running + 1);
	}

	/**
	 * Ends one enter; with all, every enter of the session at once. The timeout is back when
	 * none is left.
	 */
	public static synchronized void exit(HttpSession session, boolean all) {
		Integer running = (Integer) session.getAttribute(RUNNING);
		if (null == running) {
			return;
		}
		if (all || running <= 1) {
			session.setMaxInactiveInterval((Integer) session.getAttribute(TIMEOUT));
			session.removeAttribute(RUNNING);
			session.removeAttribute(TIMEOUT);
		} else {
			session.setAttribute(RUNNING, running - 1);
		}
	}
}

package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.LoginMgr;

import java.io.IOException;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * A list the web pages read once through a remote bean, with the session's login key, and keep
 * until clear; a list the bean does not give is kept empty.
 */
final class KeptList<T> {

	interface Loader<T> {
		Vector<T> load(HttpServletResponse response, HttpSession session, String loginID) throws IOException;
	}

	private final Loader<T> loader;
	private volatile Vector<T> kept;

	KeptList(Loader<T> loader) {
		this.loader = loader;
	}

	Vector<T> get(HttpServletResponse response, HttpSession session) throws IOException {
		Vector<T> cached = kept;
		if (null == cached) {
			cached = loader.load(response, session, LoginMgr.getLoginMgr(session).getLoginID());
			kept = cached = null == cached ? new Vector<>() : cached;
		}
		return cached;
	}

	/** The kept list; null when it is not read yet. */
	Vector<T> peek() {
		return kept;
	}

	void clear() {
		kept = null;
	}
}

package com.dorviza.webcenter.servlets.io;

import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.valvonex.wc.ejb.ErrorTag;

import jakarta.servlet.http.HttpSession;

/**
 * The answer of a JSON action that only reports how it went: success with a value, or an error
 * with its tag, the tag's message in the user's language and the detail of the failure. Written
 * out with Gson as it stands.
 */
public class GsonStatusResponse {

	private final boolean success;
	private final Object value;
	private final String errorCode;
	private final String errorMessage;
	private final String errorDetail;

	private GsonStatusResponse(boolean success, Object value, String errorCode, String errorMessage, String errorDetail) {
		this.success = success;
		this.value = value;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.errorDetail = errorDetail;
	}

	public static GsonStatusResponse success(Object value) {
		return new GsonStatusResponse(true, value, null, null, null);
	}

	/**
	 * The tag's message is taken from the language of the session's user.
	 */
	public static GsonStatusResponse error(ErrorTag tag, HttpSession session, String detail) {
		String language = LoginMgr.getLoginMgr(session).getLangKey(session);
		return new GsonStatusResponse(false, null, tag.getErrorCode(),
				tag.render(LanguageMgr.getInstance().getLangMap(language)), detail);
	}

	public boolean isSuccess() { return success; }
	public Object getValue() { return value; }
	public String getErrorCode() { return errorCode; }
	public String getErrorMessage() { return errorMessage; }
	public String getErrorDetail() { return errorDetail; }
}

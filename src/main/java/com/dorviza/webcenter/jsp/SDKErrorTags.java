package com.dorviza.webcenter.jsp;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Error tags of the content SDK pages' checks; the messages are those of the SDK's error codes
 * of the same names (SDKUtils).
 */
public final class SDKErrorTags extends ErrorTag {

	private static final long serialVersionUID = 1L;

	public static final ErrorTag SDK_PARAM_MISSING = makeErrorTag("SDK_PARAM_MISSING",
			"One or more mandatory parameters were not specified");

	public static final ErrorTag SDK_WRONG_PARAM = makeErrorTag("SDK_WRONG_PARAM", "Invalid parameter format and/or value");

	public static final ErrorTag SDK_ILLEGALSTATEEXCEPTION = makeErrorTag("SDK_ILLEGALSTATEEXCEPTION",
			"Encountered an invalid state during execution");

	private SDKErrorTags() {
	}
}

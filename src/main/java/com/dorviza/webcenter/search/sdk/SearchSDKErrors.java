package com.dorviza.webcenter.search.sdk;

import com.dorviza.webcenter.jsp.SDKUtils;
import com.dorviza.webcenter.search.SearchErrorTags;
import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.GeneralErrorTags;

import java.util.ArrayList;
import java.util.List;

/**
 * The problems a Search SDK call meets: a fatal one ends the call (SearchSDKFatalError), the others
 * are collected as warnings (level 2 severe, 1 warning, 0 info) and answered with the results. In
 * strict parsing a severe problem is fatal too.
 */
public class SearchSDKErrors {

	/** The kinds of problems, with the SDK's error code and the tag a saved search's run reports. */
	public enum Type {
		UNKNOWN_ERROR(SDKUtils.SDK_UNDEF_ERROR, GeneralErrorTags.UNKNOWN_EXCEPTION),
		EJB_NOT_AVAILABLE(SDKUtils.SDK_NO_EJB_AVAILABLE, GeneralErrorTags.UNKNOWN_EXCEPTION),
		MISSINGSDKVERSION(SDKUtils.SDK_PARAM_MISSING, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		INVALID_PARAMETER_VALUE(SDKUtils.SDK_WRONG_PARAM, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		INVALID_PARAMETER_VALUE_FIELDID(SDKUtils.SDK_PUBLICSEARCHSDK_INVALIDSEARCHFIELD, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		INVALID_PARAMETER_VALUE_FILTER_FIELDID(SDKUtils.SDK_PUBLICSEARCHSDK_INVALIDSEARCHFIELD, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		INVALID_PARAMETER_VALUE_FILTER(SDKUtils.SDK_WRONG_PARAM, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		IGNORED_PARAMETER_VALUE_ALL(SDKUtils.SDK_WRONG_PARAM, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		IGNORED_PARAMETER_VALUE_SOME(SDKUtils.SDK_WRONG_PARAM, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		IGNORED_PARAMETER_VALUE_FILTER_ALL(SDKUtils.SDK_WRONG_PARAM, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		IGNORED_PARAMETER_VALUE_FILTER_SOME(SDKUtils.SDK_WRONG_PARAM, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		UNKNOWN_SAVED_SEARCH(SDKUtils.SDK_PUBLICSEARCHSDK_NOSUCHSAVEDSEARCH, SearchErrorTags.SAVED_SEARCH_NOT_FOUND),
		SAVED_SEARCH_HAS_SMARTNAMES(SDKUtils.SDK_PUBLICSEARCHSDK_SEARCHHASSMARTNAMES, GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG),
		EXCEPTION_SEARCHNOTSTARTED(SDKUtils.SDK_PUBLICSEARCHSDK_NOTSTARTED, SearchErrorTags.SEARCHNOTINITIALIZED),
		EXCEPTION_SEARCHFAILEDUNKNOWN(SDKUtils.SDK_PUBLICSEARCHSDK_SEARCH_FAILED_UNKNOWN, SearchErrorTags.SEARCHFAILED),
		EXCEPTION_PARSINGFAILED(SDKUtils.SDK_PUBLICSEARCHSDK_PARSINGFAILED, SearchErrorTags.SEARCHPARSEFAILED);

		public final String errorCodeSDK;
		public final ErrorTag dosavedsearchErrorTag;

		Type(String errorCodeSDK, ErrorTag dosavedsearchErrorTag) {
			this.errorCodeSDK = errorCodeSDK;
			this.dosavedsearchErrorTag = dosavedsearchErrorTag;
		}
	}

	/** A problem that ends the call. */
	public static class SearchSDKFatalError extends Exception {
		private static final long serialVersionUID = 1L;

		public final Type type;

		public SearchSDKFatalError(Type type, String message) {
			super(message);
			this.type = type;
		}
	}

	/** A problem answered with the results. */
	public static class Warning {
		public final int level;
		public final Type type;
		public final String message;

		Warning(int level, Type type, String message) {
			this.level = level;
			this.type = type;
			this.message = message;
		}
	}

	private final List<Warning> warnings = new ArrayList<Warning>();
	private boolean severeFatal = false;

	/** Whether a severe problem ends the call (parse=strict) or is a warning (parse=warn). */
	public void setSevereFatal(boolean severeFatal) {
		this.severeFatal = severeFatal;
	}

	public void fatal(Type type, String message) throws SearchSDKFatalError {
		throw new SearchSDKFatalError(type, message);
	}

	public void severe(Type type, String message) throws SearchSDKFatalError {
		if (severeFatal) {
			fatal(type, message);
		}
		warnings.add(new Warning(2, type, message));
	}

	public void warn(Type type, String message) {
		warnings.add(new Warning(1, type, message));
	}

	public void info(Type type, String message) {
		warnings.add(new Warning(0, type, message));
	}

	public List<Warning> getWarnings() {
		return warnings;
	}
}

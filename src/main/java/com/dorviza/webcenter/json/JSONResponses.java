package com.dorviza.webcenter.json;

import com.valvonex.wc.ejb.ErrorTag;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * JSON answers of the servlets: a JSON value as it is, a value under "result", or an error with
 * its tag under "errorTag" and its message under "error".
 */
public final class JSONResponses {

	private JSONResponses() {
	}

	/** Writes the JSON value (an object, array, string or number) as the response. */
	public static void writeJSON(HttpServletRequest request, HttpServletResponse response, Object json) throws IOException {
		response.setContentType("application/json");
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		response.getWriter().write(JSONObject.valueToString(json));
	}

	/** Writes {"result": data}. */
	public static void writeJSONresult(HttpServletRequest request, HttpServletResponse response, Object data) throws IOException {
		writeJSON(request, response, new JSONObject().put("result", data == null ? JSONObject.NULL : data));
	}

	/** Writes {"errorTag": the tag's code, "error": message}. */
	public static void writeJSONerror(HttpServletRequest request, HttpServletResponse response, ErrorTag tag, String message) throws IOException {
		writeJSON(request, response, new JSONObject().put("errorTag", tag.getErrorCode()).put("error", message == null ? "" : message));
	}

	public static void writeJSONerror(HttpServletRequest request, HttpServletResponse response, WebCenterRemoteException exception, String message) throws IOException {
		writeJSONerror(request, response, exception.getTag(), message);
	}

	/** The SDK error of a code as JSON: {"code": code, "message": message}. */
	public static String toJSONError(String code, String message) {
		return new JSONObject().put("code", code).put("message", message).toString();
	}
}

package com.dorviza.webcenter.jaxrs;

import com.dorviza.webcenter.gson.GSONObject;
import com.dorviza.webcenter.gson.GSONProvider;
import com.dorviza.webcenter.jsp.LanguageMgr;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.google.gson.JsonObject;
import com.valvonex.wc.ejb.ErrorTag;

import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

/**
 * The JSON answers of the JAX-RS resources. A String is taken as JSON already written, a
 * {@link GSONObject} writes itself, any other object is written with {@link GSONProvider#gson}.
 */
public final class JSONResponses {

	private JSONResponses() {
	}

	public static Response ok() {
		return Response.ok().build();
	}

	public static Response ok(Object entity) {
		return Response.ok(toJson(entity), MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * A failure of the server (500) with the error as {@link #errorToJson} writes it.
	 */
	public static Response error(ErrorTag tag, String message, HttpSession session) {
		return error(Response.Status.INTERNAL_SERVER_ERROR, tag, message, session);
	}

	static Response error(Response.Status status, ErrorTag tag, String message, HttpSession session) {
		return Response.status(status).entity(errorToJson(tag, message, session)).type(MediaType.APPLICATION_JSON_TYPE).build();
	}

	/**
	 * The error tag, its text in the language of the session's user and the detail message.
	 */
	public static String errorToJson(ErrorTag tag, String message, HttpSession session) {
		JsonObject error = new JsonObject();
		error.addProperty("errorTag", tag.getLanguageTag());
		error.addProperty("errorText", tag.render(LanguageMgr.getInstance().getLangMap(LoginMgr.getLoginMgr(session).getLangKey(session))));
		error.addProperty("message", message);
		return error.toString();
	}

	static String toJson(Object entity) {
		if (entity instanceof String json) {
			return json;
		}
		if (entity instanceof GSONObject gsonObject) {
			return gsonObject.toJSON();
		}
		return GSONProvider.gson.toJson(entity);
	}
}

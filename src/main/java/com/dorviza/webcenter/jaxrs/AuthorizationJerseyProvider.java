package com.dorviza.webcenter.jaxrs;

import com.dorviza.webcenter.jsp.LoginMgr;
import com.valvonex.wc.ejb.GeneralErrorTags;

import jakarta.annotation.Priority;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;
import jakarta.ws.rs.NameBinding;
import jakarta.ws.rs.Priorities;
import jakarta.ws.rs.container.ContainerRequestContext;
import jakarta.ws.rs.container.ContainerRequestFilter;
import jakarta.ws.rs.core.Context;
import jakarta.ws.rs.core.Response;
import jakarta.ws.rs.ext.Provider;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Checks the rights of the session's user before a resource method marked with one of the
 * annotations below runs: without a login the request ends with 401, a logged-in user without
 * the right gets 403.
 */
@Provider
@AuthorizationJerseyProvider.WCRAdmin
@Priority(Priorities.AUTHORIZATION)
public class AuthorizationJerseyProvider implements ContainerRequestFilter {

	/**
	 * Only an administrator may call the marked resource or method.
	 */
	@NameBinding
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ ElementType.TYPE, ElementType.METHOD })
	public @interface WCRAdmin {
	}

	@Context
	private HttpServletRequest servletRequest;

	@Override
	public void filter(ContainerRequestContext requestContext) {
		HttpSession session = servletRequest.getSession();
		LoginMgr loginMgr = LoginMgr.getLoginMgr(session);
		if (!loginMgr.isLoggedIn()) {
			requestContext.abortWith(JSONResponses.error(Response.Status.UNAUTHORIZED,
					GeneralErrorTags.AUTHENTICATION_FAILED, "Not logged in", session));
		} else if (!loginMgr.isAdmin()) {
			requestContext.abortWith(JSONResponses.error(Response.Status.FORBIDDEN,
					GeneralErrorTags.PERMISSION_DENIED, "Administrator rights are required", session));
		}
	}
}

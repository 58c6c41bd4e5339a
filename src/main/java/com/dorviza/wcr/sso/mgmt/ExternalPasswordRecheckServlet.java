/*
 * Runs a password recheck against an external SSO provider in two steps, each chosen from the
 * request by ServletAction.of. RECHECK builds an SSO request whose callback is this servlet with
 * action=callback, asks LoginService to reauthenticate the session's login, and relays the
 * provider's HTTP response. CALLBACK takes the authGUID parameter and returns a small page that
 * posts it to the opener and parent windows. GET and POST are dispatched the same way.
 */
package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.servlets.ServletAction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.json.JSONObject;

/**
 * Answers both the bare servlet name and any path below it.
 */
@WebServlet({"/" + ExternalPasswordRecheckServlet.NAME, "/" + ExternalPasswordRecheckServlet.NAME + "/*"})
public class ExternalPasswordRecheckServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "ssopwd.wcr";
	
	private enum Action implements ServletAction {
		RECHECK {
			@Override
			public void doIt(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				HttpSession session = req.getSession();

				// send request to external provider
				SSOHttpRequest request = SSOWebUtilCrossWebApps.extract(req, "", "", NAME + "?action=callback", true, true);
				// Reauthentication is requested for the login id held by the session's LoginMgr.
				String login = LoginMgr.getLoginMgr(session).getLoginID();
				LoginService loginService = DBTMUtils.findBean(resp, session, LoginService.class);
				LoginResponse response = loginService.reauthenticate(login, request);

				// send response back to client
				SSOWebUtil.respond(response.httpResonse, resp);
			}
		},
		CALLBACK {
			@Override
			public void doIt(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
				// A missing or empty authGUID throws before any output is written.
				String response = req.getParameter("authGUID");
				if (!StringUtils.checkForValue(response)) {
					throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The authGUID parameter cannot be empty");
				}
				// the JSON message is embedded as a quoted and escaped JavaScript string literal
				String text = "<html><head>" + 
						"<script>" + 
						"if(window.opener) {" + 
						"window.opener.postMessage(" + JSONObject.quote(new JSONObject().put("authGUID", response).toString()) + ", location.origin);" +
						"}" + 
						"if(window.parent) {" + 
						"window.parent.postMessage(" + JSONObject.quote(new JSONObject().put("authGUID", response).toString()) + ", location.origin);" +
						"}" + 
						"</script></head><body></body></html>";
				// postMessage's target origin limits delivery to opener or parent windows of this
				// page's own origin. Try-with-resources closes the writer after the page is
				// written.
				try (PrintWriter out = resp.getWriter()) {
					out.write(text);
				}
			}
		}
	}
	
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		// GET and POST behave identically: both resolve the action from the request and run it.
		ServletAction action = ServletAction.of(Action.class, req);
		action.doIt(req, resp);
	}
	
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		ServletAction action = ServletAction.of(Action.class, req);
		action.doIt(req, resp);
	}
}

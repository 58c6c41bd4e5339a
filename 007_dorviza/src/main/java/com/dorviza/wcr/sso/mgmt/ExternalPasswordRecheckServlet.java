package com.dorviza.wcr.sso.mgmt;

import com.dorviza.util.StringUtils;
import com.dorviza.wcr.ssoapi.http.SSOHttpRequest;
import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.servlets.action.ServletAction;
import com.dorviza.webcenter.servlets.action.WCRServlet;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;
import java.io.PrintWriter;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import org.json.JSONObject;

@WebServlet({"/" + ExternalPasswordRecheckServlet.NAME, "/" + ExternalPasswordRecheckServlet.NAME + "/*"})
public class ExternalPasswordRecheckServlet extends WCRServlet {
	private static final long serialVersionUID = 1L;
	public static final String NAME = "ssopwd.wcr";
	
	public ExternalPasswordRecheckServlet() {
		super (new WCRServletActions (Action.class));
	}

	private static enum Action implements ServletAction {
		RECHECK {
			@Override
			public void doIt(HttpServletRequest req, HttpSession session,
					HttpServletResponse resp) throws ServletException,
					IOException {
				SSOHttpRequest request = SSOWebUtilCrossWebApps.extract(req, "", "", NAME+"?action=callback", true, true);
				String login = LoginMgr.getLoginMgr(session).getLoginID();
				LoginService loginService = (LoginService)DBTMUtils.findBean(resp, session, LoginService.class);
				LoginResponse response = loginService.reauthenticate(login, request);
				SSOWebUtil.respond(response.httpResonse, resp);	
			}
			
		},
		CALLBACK {
			@Override
			public void doIt(HttpServletRequest req, HttpSession session,
					HttpServletResponse resp) throws ServletException,
					IOException {
				LoginUtils.preventSessionCookieLostInBrowserHack(resp);
				String response = req.getParameter("authGUID");

				if (!StringUtils.checkForValue(response))
					throw new WebCenterRemoteException ( GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "The authGUID parameter cannot be empty" );

				// single quotes are escaped so the JSON cannot leave the single-quoted script string
				String text = "<html><head><script>if(window.opener) {window.opener.postMessage('" + new JSONObject().put("authGUID", response).toString().replace("'", "\\u0027") + "', location.origin);}if(window.parent) {window.parent.postMessage('" + new JSONObject().put("authGUID", response).toString().replace("'", "\\u0027") + "', location.origin);}</script></head><body></body></html>";

				try(PrintWriter out = resp.getWriter()) {
					out.write(text);
				}
			}
		};
	}
}

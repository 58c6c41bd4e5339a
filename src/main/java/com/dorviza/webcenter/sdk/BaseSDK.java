package com.dorviza.webcenter.sdk;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

/**
 * Base of the SDK page handlers. The page hands in its request objects, then calls
 * parseParameters, execute when that succeeded, and generateFeedback to write the answer.
 */
public abstract class BaseSDK {

	protected HttpSession _session;
	protected ServletContext _application;
	protected HttpServletRequest _request;
	protected HttpServletResponse _response;
	protected JspWriter _out;
	protected String _pageName;

	protected void setBaseSDKProperties(HttpSession session, ServletContext application, HttpServletRequest request,
			HttpServletResponse response, JspWriter out) {
		_session = session;
		_application = application;
		_request = request;
		_response = response;
		_out = out;
	}

	/**
	 * Reads and checks the request; false when it cannot be executed.
	 */
	public abstract boolean parseParameters() throws WebCenterRemoteException, IOException;

	public abstract void execute();

	public abstract void generateFeedback() throws IOException;
}

package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.DocumentMgrTM;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.xml.DocVersionViewXml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

/**
 * The common part of the document details pages, as ProjDetailsPageHelper is for the project
 * details pages: it finds the document version of the request (docVerID, which the logged-in user
 * must be able to see) and starts the page XML with the header, user, menu, the page's own link
 * and the document version. The page then writes its own data, the footer, and transforms the XML.
 */
public class DocDetailsPageHelper {

	public static final String DOC_VERSION_ID_PARAM = "docVerID";

	private final HttpSession session;
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final String pageName;
	private final String pageTitle;
	private final JSPDocXMLWriter xmlWriter;
	private String fullJspPageName;
	private DocVersionView docVersion;

	public DocDetailsPageHelper(HttpSession session, ServletContext application, HttpServletRequest request, HttpServletResponse response,
			JspWriter out, String pageName, String pageTitle) {
		this.session = session;
		this.request = request;
		this.response = response;
		this.pageName = pageName;
		this.pageTitle = pageTitle;
		this.xmlWriter = new JSPDocXMLWriter(request);
	}

	/** The link of the page (with its parameters), which the page's links come back to. */
	public void setFullJspPageName(String fullJspPageName) {
		this.fullJspPageName = fullJspPageName;
	}

	/**
	 * Loads the document version of the request. False, with an error page written, when its ID is
	 * missing or the user cannot see it.
	 */
	public boolean initialize() throws IOException {
		String docVersionID = request.getParameter(DOC_VERSION_ID_PARAM);
		if (!IdGenerator.isIDFormat(docVersionID)) {
			JSPUtils.showErrorTag(response, session, "DOCUMENT_NOT_FOUND");
			return false;
		}
		try {
			docVersion = DocDetailsUtils.getDoc(response, session, DBTMUtils.findBean(response, session, DocumentMgrTM.class), true, docVersionID);
		} catch (WebCenterRemoteException ex) {
			DBTMUtils.processRemoteException(response, session, ex, "DocumentMgrTM.loadDocVersionViewById");
			return false;
		}
		if (docVersion == null) {
			JSPUtils.showErrorTag(response, session, "DOCUMENT_NOT_FOUND");
			return false;
		}
		return true;
	}

	public JSPDocXMLWriter getJSPDocXMLWriter() {
		return xmlWriter;
	}

	/**
	 * Writes the start of the page XML: header, help, user, menu, notification, the page's link and
	 * the document version. False, with an error page written, when the version cannot be written.
	 */
	public boolean startXml() throws IOException {
		xmlWriter.writeXmlHeader(pageTitle);
		xmlWriter.writeXmlHelp(pageName);
		xmlWriter.writeXmlUser(response, session);
		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeXmlNotification(session);
		if (fullJspPageName != null) {
			xmlWriter.writeXmlString("<full_jsp_page_name>" + com.dorviza.webcenter.src.util.XMLUtils.encodeXml(fullJspPageName) + "</full_jsp_page_name>");
		}
		try {
			xmlWriter.writeXmlString(new DocVersionViewXml().getInXml(docVersion));
		} catch (Exception ex) {
			JSPUtils.processGenericException(response, session, ex, "DocVersionViewXml.getInXml");
			return false;
		}
		return true;
	}
}

package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectTM;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.ProjectXml;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import jakarta.servlet.jsp.JspWriter;

import java.io.IOException;

/**
 * The common part of the project details pages: it finds the project of the request (which the
 * logged-in user must be able to see) and starts the page XML with the header, user, menu and the
 * project. The page then writes its own data, the footer, and transforms the XML.
 */
public class ProjDetailsPageHelper {

	private final HttpSession session;
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	private final String pageName;
	private final String menuFile;
	private final String pageTitle;
	private final JSPDocXMLWriter xmlWriter;
	private Project project;

	public ProjDetailsPageHelper(HttpSession session, ServletContext application, HttpServletRequest request,
			HttpServletResponse response, JspWriter out, String pageName, String menuFile, String pageTitle) {
		this.session = session;
		this.request = request;
		this.response = response;
		this.pageName = pageName;
		this.menuFile = menuFile;
		this.pageTitle = pageTitle;
		this.xmlWriter = new JSPDocXMLWriter(request);
	}

	/**
	 * Loads the project of the request. False, with an error page written, when the project ID is
	 * missing or the user cannot see the project.
	 */
	public boolean initialize() throws IOException {
		String projectID = ProjDetailsUtils.getCurProjectID(request);
		if (!IdGenerator.isIDFormat(projectID)) {
			JSPUtils.showErrorTag(response, session, "PROJECT_NOT_FOUND");
			return false;
		}
		try {
			project = DBTMUtils.findBean(response, session, ProjectTM.class).findById(LoginMgr.getLoginMgr(session).getLoginID(), projectID);
		} catch (WebCenterRemoteException ex) {
			DBTMUtils.processRemoteException(response, session, ex, "ProjectTM.findById");
			return false;
		}
		if (project == null) {
			JSPUtils.showErrorTag(response, session, "PROJECT_NOT_FOUND");
			return false;
		}
		return true;
	}

	public JSPDocXMLWriter getJSPDocXMLWriter() {
		return xmlWriter;
	}

	/** The project of the page (after initialize). */
	public Project getProject() {
		return project;
	}

	/**
	 * Writes the start of the page XML: header, help, user, menu, notification and the project.
	 * False, with an error page written, when the project cannot be written.
	 */
	public boolean startXml() throws IOException {
		xmlWriter.writeXmlHeader(pageTitle);
		xmlWriter.writeXmlHelp(pageName);
		xmlWriter.writeXmlUser(response, session);
		xmlWriter.writeXmlMenu(pageName, session);
		xmlWriter.writeXmlMenuFile(menuFile);
		xmlWriter.writeXmlNotification(session);
		try {
			xmlWriter.writeXmlString(new ProjectXml().getInXml(project));
		} catch (XmlException ex) {
			JSPUtils.processXMLException(response, session, ex, "ProjectXml.getInXml");
			return false;
		}
		return true;
	}
}

package com.dorviza.webcenter.jsp;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.Xml;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Builds the XML of one web page (header, user, menu, help, the page's own data, footer) and turns
 * it into the page with the page's XSL template, xsl/&lt;page name&gt;.xsl on the class path. A page
 * without a template is written as its XML.
 */
public class JSPDocXMLWriter {

	private static final Logger log = LogMgr.getLogger(JSPDocXMLWriter.class);

	public static final String XSL_FOLDER = "xsl/";

	private final StringWriter xml = new StringWriter();

	private final String hostUrl;

	public JSPDocXMLWriter() {
		this(null);
	}

	public JSPDocXMLWriter(HttpServletRequest request) {
		hostUrl = request == null ? "" : getHostUrl(request);
	}

	/**
	 * The URL of the web application the request came to, e.g. http://host:8080/wcr-ear.
	 */
	public static String getHostUrl(HttpServletRequest request) {
		String port = request.getServerPort() == 80 && "http".equals(request.getScheme())
				|| request.getServerPort() == 443 && "https".equals(request.getScheme()) ? "" : ":" + request.getServerPort();
		return request.getScheme() + "://" + request.getServerName() + port + request.getContextPath();
	}

	/** The stream the page's data is written to. */
	public Writer getXmlWriterStream() {
		return xml;
	}

	public void writeXmlString(String xmlString) throws IOException {
		xml.write(xmlString);
	}

	/** Starts the page: its title and the URL of the web application. */
	public void writeXmlHeader(String title) throws IOException {
		xml.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<page>" + Xml.getFieldXml("title", title)
				+ Xml.getFieldXml("hosturl", hostUrl) + "\r\n");
	}

	public void writeXmlFooter() throws IOException {
		xml.write("</page>\r\n");
	}

	/** The help page of the page. */
	public void writeXmlHelp(String pageName) throws IOException {
		xml.write(Xml.getFieldXml("help", pageName));
	}

	/** The topic the page's help opens at. */
	public void setPageTopic(String topic) throws IOException {
		xml.write(Xml.getFieldXml("help_topic", topic));
	}

	/** The logged-in user: names, language and rights. */
	public void writeXmlUser(HttpServletResponse response, HttpSession session) throws IOException {
		LoginMgr login = LoginMgr.getLoginMgr(session);
		xml.write("<user>" + Xml.getFieldXml("id", login.getLoginUserID()) + Xml.getFieldXml("username", login.getUserName())
				+ Xml.getFieldXml("firstname", login.getFirstName()) + Xml.getFieldXml("lastname", login.getLastName())
				+ Xml.getFieldXml("formatted_name", login.getFormattedName()) + Xml.getFieldXml("lang", login.getLangKey(session))
				+ Xml.getFieldXml("is_admin", login.isAdmin() ? 1 : 0) + Xml.getFieldXml("is_manager", login.isManager() ? 1 : 0)
				+ Xml.getFieldXml("is_project_creator", login.isProjectCreator() ? 1 : 0) + "</user>\r\n");
	}

	public void writeXmlUserUnits(String units) throws IOException {
		xml.write(Xml.getFieldXml("user_units", units));
	}

	/** The menu of the logged-in user, with the page it is shown on. */
	public void writeXmlMenu(String pageName, HttpSession session) throws IOException {
		writeXmlStandardMenu(pageName, null, null, session);
	}

	/** The menu of the logged-in user with the page's own menu changes (XML) added. */
	public void writeXmlStandardMenu(String pageName, String modMenu, HttpServletRequest request, HttpSession session) throws IOException {
		String menuXml = LoginMgr.getLoginMgr(session).getMenuXML();
		xml.write("<menu>" + Xml.getFieldXml("page", pageName) + (menuXml == null ? "" : menuXml) + (modMenu == null ? "" : modMenu)
				+ "</menu>\r\n");
	}

	public void writeXmlMenuFile(String menuFile) throws IOException {
		xml.write(Xml.getFieldXml("menu_file", menuFile));
	}

	/** Whether the page offers the keyword search, and in which language it searches. */
	public void writeXmlKeywordSearchInfo(HttpSession session, HttpServletResponse response) throws IOException {
		xml.write(Xml.getFieldXml("keyword_search_lang", LoginMgr.getLoginMgr(session).getLangKey(session)));
	}

	/**
	 * The message of the last action (the session's NotificationTag, in the user's language),
	 * shown once.
	 */
	public void writeXmlNotification(HttpSession session) throws IOException {
		Object tag = session.getAttribute("NotificationTag");
		if (tag != null) {
			session.removeAttribute("NotificationTag");
			String text = LanguageMgr.getStr(LoginMgr.getLoginMgr(session).getLangKey(session), tag.toString());
			xml.write(Xml.getFieldXml("notification", text.isEmpty() ? tag : text));
		}
	}

	/** Whether saving a configuration asks for a version comment (profile default). */
	public void writeChangeCommentEnabled() throws IOException {
		xml.write(Xml.getFieldXml("change_comment_enabled", ProfileMgr.getInstance().getProfileDefault(null).getConfigurationVersionComment()));
	}

	/** The name filter of a list page, and whether the list was cut to maxCount of fullCount items. */
	public void writeFilterData(String filterName, String filter, int maxCount, int fullCount, boolean clipped) throws IOException {
		xml.write("<" + filterName + ">" + Xml.getFieldXml("value", filter == null ? "" : filter) + Xml.getFieldXml("max_count", maxCount)
				+ Xml.getFieldXml("full_count", fullCount) + Xml.getFieldXml("clipped", clipped ? 1 : 0) + "</" + filterName + ">\r\n");
	}

	/** The item created last, with the page (and its id parameter) that edits it. */
	public void writeLastNewItem(String name, String id, String idParameter, String editPage) throws IOException {
		xml.write("<last_new_item>" + Xml.getFieldXml("name", name) + Xml.getFieldXml("id", id)
				+ Xml.getFieldXml("id_parameter", idParameter) + Xml.getFieldXml("edit_page", editPage) + "</last_new_item>\r\n");
	}

	/** The home page section the page is shown in. */
	public void writeSectionID(String sectionID) throws IOException {
		xml.write(Xml.getFieldXml("sectionID", sectionID));
	}

	/** The page's XML as written so far. */
	public String getXml() {
		return xml.toString();
	}

	/**
	 * Writes the page: the XML transformed with xsl/&lt;pageName&gt;.xsl, or the XML itself when the
	 * page has no template.
	 */
	public void transformPage(String pageName, Writer out) throws IOException {
		URL template = JSPDocXMLWriter.class.getClassLoader().getResource(XSL_FOLDER + pageName + ".xsl");
		if (template == null) {
			out.write(xml.toString());
			return;
		}
		try {
			TransformerFactory.newInstance().newTransformer(new StreamSource(template.toExternalForm()))
					.transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(out));
		} catch (TransformerException e) {
			log.log(Level.SEVERE, "Cannot transform page " + pageName, e);
			throw new IOException(e);
		}
	}
}

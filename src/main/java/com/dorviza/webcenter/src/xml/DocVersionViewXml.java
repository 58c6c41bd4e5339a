/*
 * Composes a doc_version_view element from the output of DocumentXml, DocVersionXml, PermissionXml
 * and ProjectXml. Those writers are held in fields and reused on every call. View-level fields are
 * added alongside: thumbnail URL, most-recent markers, the annotations flag and a romd value. The
 * project-details switch is the only setting and stays in force for all later getInXml calls on
 * the same instance.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.view.DocVersionView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes a document version with its document, as a "doc_version_view" element with the
 * version's ID attribute. The projects of the version are written unless switched off, for lists
 * whose versions all share one project.
 */
public class DocVersionViewXml extends BaseObjectXml {

	public static final String XMLTAG = "doc_version_view";
	public static final String XMLTHUMBNAILURLTAG = "thumbnail_url";
	public static final String XMLMOSTRECENTTAG = "most_recent_version";
	public static final String XMLMOSTRECENTNUMBERTAG = "most_recent_version_number";
	public static final String XMLHASANNOTATIONSTAG = "has_annotations";
	public static final String XMLPROJECTLISTTAG = "project_list";
	public static final String XMLROMDTAG = "romd";

	private boolean _includeProjectDetailsXml = true;

	private DocumentXml _documentXml = new DocumentXml();
	private DocVersionXml _docVersionXml = new DocVersionXml();
	private ProjectXml _projectXml = new ProjectXml();
	private PermissionXml _permissionXml = new PermissionXml();

	public void setIncludeProjectDetailsXml(boolean includeProjectDetailsXml) {
		_includeProjectDetailsXml = includeProjectDetailsXml;
	}

	public String getInXml(DocVersionView view) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		// The element id is the version's own id, and the nested document and doc_version elements
		// follow directly after the opening tag.
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, view.getDocVersion().getObjectID()));
		xmlBuffer.append(_documentXml.getInXml(view.getDoc()));
		xmlBuffer.append(_docVersionXml.getInXml(view.getDocVersion()));
		// The thumbnail is written only when StringUtils.checkForValue accepts it. The three flags
		// after it are written in every case.
		if (StringUtils.checkForValue(view.getThumbnailUrl()))
			xmlBuffer.append(Xml.getFieldXml(XMLTHUMBNAILURLTAG, view.getThumbnailUrl()));
		xmlBuffer.append(Xml.getFieldXml(XMLMOSTRECENTTAG, view.getMostRecentVersionFlag()));
		xmlBuffer.append(Xml.getFieldXml(XMLMOSTRECENTNUMBERTAG, view.getMostRecentVersionNumber()));
		xmlBuffer.append(Xml.getFieldXml(XMLHASANNOTATIONSTAG, view.hasAnnotations()));
		if (view.getPerm() != null)
			xmlBuffer.append(_permissionXml.getInXml(view.getPerm()));
		// Writing the project list needs both the switch on and a non-null list. An empty list
		// still writes an empty project_list.
		if (_includeProjectDetailsXml && view.getProjectList() != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLPROJECTLISTTAG));
			for (Project project : view.getProjectList())
				xmlBuffer.append(_projectXml.getInXml(project));
			xmlBuffer.append(Xml.getEndTag(XMLPROJECTLISTTAG));
		}
		if (StringUtils.checkForValue(view.getRomdString()))
			xmlBuffer.append(Xml.getXMLFieldXml(XMLROMDTAG, view.getRomdString()));
		// The view ends with a CRLF, as the nested doc_version element does.
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}

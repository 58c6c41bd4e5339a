/*
 * Combines several writers into one result element. DocumentXml, DocVersionXml, UserXml,
 * PermissionXml and ProjectViewXml each produce their part, and this class adds the flags, lists
 * and ROMD block around them. Parts whose data is null are left out, while the three flags are
 * always written. Output order is document, version, author, author location, permission, flags,
 * characteristics, projects, ROMD.
 */
package com.dorviza.webcenter.src.xml.sdk;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Characteristic;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;
import com.dorviza.webcenter.src.xml.BaseObjectXml;
import com.dorviza.webcenter.src.xml.DocVersionXml;
import com.dorviza.webcenter.src.xml.DocumentXml;
import com.dorviza.webcenter.src.xml.PermissionXml;
import com.dorviza.webcenter.src.xml.ProjectViewXml;
import com.dorviza.webcenter.src.xml.UserXml;

/**
 * Writes one document version of an SDK search result as a "doc_version_result" element with the
 * version's ID attribute: the document, the version, and what was loaded beside them (author,
 * permission, characteristics, projects, approval flags, ROMD data).
 */
public class DocVerResultXml extends BaseObjectXml {

	public static final String XMLTAG = "doc_version_result";
	public static final String XMLTHUMBNAILURLTAG = "thumbnail_url";
	public static final String XMLAUTHORTAG = "author";
	public static final String XMLAUTHORLOCATIONIDTAG = "author_location_id";
	public static final String XMLAUTHORLOCATIONNAMETAG = "author_location_name";
	public static final String XMLISAPPROVALOWNERTAG = "is_approval_owner";
	public static final String XMLISDOCAPPROVERTAG = "is_doc_approver";
	public static final String XMLISPROJECTMANAGERTAG = "is_project_manager";
	public static final String XMLCHARACTERISTICLISTTAG = "characteristic_list";
	public static final String XMLCHARACTERISTICTAG = "characteristic";
	public static final String XMLPROJECTLISTTAG = "project_list";
	public static final String XMLROMDTAG = "romd";

	/**
	 * Helper writers are created once per instance and reused for every result written through it.
	 */
	private DocumentXml _documentXml = new DocumentXml();
	private DocVersionXml _docVersionXml = new DocVersionXml();
	private UserXml _userXml = new UserXml();
	private PermissionXml _permissionXml = new PermissionXml();
	private ProjectViewXml _projectViewXml = new ProjectViewXml();

	public String getInXml(DocVerResult result) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		// getDocVersion must not be null: it supplies the ID attribute here and the version
		// element below, with no check.
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, result.getDocVersion().getObjectID()));
		// The document is written only when both the document search result and its document are
		// present; the thumbnail sits inside this branch, so it never appears without the
		// document.
		if (result.getDocSearchResult() != null && result.getDocSearchResult().getDoc() != null) {
			xmlBuffer.append(_documentXml.getInXml(result.getDocSearchResult().getDoc()));
			if (StringUtils.checkForValue(result.getDocSearchResult().getThumbnailUrl()))
				xmlBuffer.append(Xml.getFieldXml(XMLTHUMBNAILURLTAG, result.getDocSearchResult().getThumbnailUrl()));
		}
		xmlBuffer.append(_docVersionXml.getInXml(result.getDocVersion()));
		// The creator is nested inside an author element in the full UserXml form.
		if (result.getUserCreator() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLAUTHORTAG, _userXml.getInXml(result.getUserCreator())));
		// Location ID and name are written together or not at all, and only when both the author
		// location and its location are set.
		if (result.getAuthorLocation() != null && result.getAuthorLocation().getLocation() != null) {
			xmlBuffer.append(Xml.getFieldXml(XMLAUTHORLOCATIONIDTAG, result.getAuthorLocation().getLocation().getObjectID()));
			xmlBuffer.append(Xml.getFieldXml(XMLAUTHORLOCATIONNAMETAG, result.getAuthorLocation().getLocation().getName()));
		}
		if (result.getDocVersionPermission() != null)
			xmlBuffer.append(_permissionXml.getInXml(result.getDocVersionPermission()));
		// These three flags are written for every result, whatever else was loaded.
		xmlBuffer.append(Xml.getFieldXml(XMLISAPPROVALOWNERTAG, result.getIsApprovalOwner()));
		xmlBuffer.append(Xml.getFieldXml(XMLISDOCAPPROVERTAG, result.getIsUserDocApprover()));
		xmlBuffer.append(Xml.getFieldXml(XMLISPROJECTMANAGERTAG, result.isLoggedInUserProjectManager()));
		// Null means no characteristic_list, while an empty list still writes the empty element;
		// each characteristic carries only its ID attribute and name.
		if (result.getCharacteristics() != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLCHARACTERISTICLISTTAG));
			for (Characteristic characteristic : result.getCharacteristics()) {
				xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLCHARACTERISTICTAG, characteristic.getObjectID()));
				xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, characteristic.getName()));
				xmlBuffer.append(Xml.getEndTag(XMLCHARACTERISTICTAG));
			}
			xmlBuffer.append(Xml.getEndTag(XMLCHARACTERISTICLISTTAG));
		}
		// The same rule as for characteristics: a non-null, empty project list yields an empty
		// project_list element.
		if (result.getProjectViewList() != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLPROJECTLISTTAG));
			for (ProjectView projectView : result.getProjectViewList())
				xmlBuffer.append(_projectViewXml.getInXml(projectView));
			xmlBuffer.append(Xml.getEndTag(XMLPROJECTLISTTAG));
		}
		// ROMD data is nested as markup through getXMLFieldXml, and only when checkForValue
		// accepts it.
		if (StringUtils.checkForValue(result.getROMDData()))
			xmlBuffer.append(Xml.getXMLFieldXml(XMLROMDTAG, result.getROMDData()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}

/*
 * Serializes a project into one XML string. getInXml opens a project element carrying the object
 * ID, fills it from dumpFieldsInXml and closes it with a CRLF line break. dumpFieldsInXml writes
 * the inherited base fields first, then the project's own fields in a fixed order, and passes each
 * date through appendDate. No state is kept between calls, so one instance can serve many
 * projects.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.sql.Timestamp;

/**
 * Writes a project (or template) as a "project" element with its ID attribute.
 */
public class ProjectXml extends BaseObjectXml {

	/**
	 * Element names written by this class; changing a value changes the XML produced for every
	 * caller.
	 */
	public static final String XMLTAG = "project";
	public static final String XMLDESCRIPTIONTAG = "description";
	public static final String XMLTHUMBNAILURLTAG = "thumbnail_url";
	public static final String XMLSTATUSIDTAG = "status_id";
	public static final String XMLMANAGERIDTAG = "manager_id";
	public static final String XMLISGROUPPMTAG = "is_group_pm";
	public static final String XMLSALESPERSONIDTAG = "salesperson_id";
	public static final String XMLCUSTOMERIDTAG = "customer_id";
	public static final String XMLLOCATIONIDTAG = "location_id";
	public static final String XMLCATEGORYIDTAG = "category_id";
	public static final String XMLCREATORIDTAG = "creator_id";
	public static final String XMLISTEMPLATETAG = "is_template";
	public static final String XMLSRCPROJECTIDTAG = "src_project_id";
	public static final String XMLCREATEDDATETAG = "created_date";
	public static final String XMLMODIFIEDDATETAG = "modified_date";
	public static final String XMLDUEDATETAG = "due_date";

	public String getInXml(Project project) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, project.getObjectID()));
		xmlBuffer.append(dumpFieldsInXml(project));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * The project's fields without the enclosing element. Dates are in milliseconds and left out
	 * when unknown.
	 */
	public String dumpFieldsInXml(Project project) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(super.getFieldsInXml(project));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, project.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLDESCRIPTIONTAG, project.getDescription()));
		// The thumbnail element is written only when StringUtils.checkForValue accepts the encoded
		// URL, so a project without one has no thumbnail_url element at all.
		if (StringUtils.checkForValue(project.getEncodedThumbnailUrl()))
			xmlBuffer.append(Xml.getFieldXml(XMLTHUMBNAILURLTAG, project.getEncodedThumbnailUrl()));
		xmlBuffer.append(Xml.getFieldXml(XMLSTATUSIDTAG, project.getStatusID()));
		xmlBuffer.append(Xml.getFieldXml(XMLMANAGERIDTAG, project.getManagerID()));
		xmlBuffer.append(Xml.getFieldXml(XMLISGROUPPMTAG, project.isGroupPM()));
		xmlBuffer.append(Xml.getFieldXml(XMLSALESPERSONIDTAG, project.getSalespersonID()));
		xmlBuffer.append(Xml.getFieldXml(XMLCUSTOMERIDTAG, project.getCustomerID()));
		xmlBuffer.append(Xml.getFieldXml(XMLLOCATIONIDTAG, project.getLocationID()));
		xmlBuffer.append(Xml.getFieldXml(XMLCATEGORYIDTAG, project.getCategoryID()));
		xmlBuffer.append(Xml.getFieldXml(XMLCREATORIDTAG, project.getCreatorID()));
		xmlBuffer.append(Xml.getFieldXml(XMLISTEMPLATETAG, project.isTemplate()));
		xmlBuffer.append(Xml.getFieldXml(XMLSRCPROJECTIDTAG, project.getSrcProjectID()));
		// Dates go out as Timestamp.getTime(), milliseconds since the epoch; for example, a
		// created date one and a half seconds after the epoch is written as 1500.
		appendDate(xmlBuffer, XMLCREATEDDATETAG, project.getCreatedDate());
		appendDate(xmlBuffer, XMLMODIFIEDDATETAG, project.getModifiedDate());
		appendDate(xmlBuffer, XMLDUEDATETAG, project.getDueDate());
		return xmlBuffer.toString();
	}

	/**
	 * For a null date this returns without touching the buffer; otherwise the single field lands
	 * at the buffer's end, which keeps the caller's field order.
	 */
	private static void appendDate(StringBuffer xmlBuffer, String tag, Timestamp date) {
		if (date != null)
			xmlBuffer.append(Xml.getFieldXml(tag, date.getTime()));
	}
}

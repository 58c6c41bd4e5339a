/*
 * Serializes one task checklist entry as a "checklist_item" element with its object ID attribute.
 * The item's name and display order come from the linked checklist definition. The checked flag,
 * checking user ID, check date and checking user come from the entry itself, and optional parts
 * are written only when present.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.view.ProjectWcTaskChecklistView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

/**
 * Writes one checklist item of a task: the item's name and order from the task type, whether and
 * by whom it was checked.
 */
public class ProjectWcTaskChecklistViewXml extends BaseObjectXml {

	public static final String XMLTAG = "checklist_item";
	public static final String XMLCHECKLISTIDTAG = "checklist_id";
	public static final String XMLDISPLAYORDERTAG = "display_order";
	public static final String XMLISCHECKEDTAG = "is_checked";
	public static final String XMLCHECKUSERIDTAG = "check_user_id";
	public static final String XMLCHECKDATETAG = "check_date";
	public static final String XMLCHECKUSERTAG = "check_user";

	private UserXml _userXml = new UserXml();

	public String getInXml(ProjectWcTaskChecklistView item) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, item.getObjectID()));
		xmlBuffer.append(super.getFieldsInXml(item));
		xmlBuffer.append(Xml.getFieldXml(XMLCHECKLISTIDTAG, item.getChecklistID()));
		// Name and display order are both skipped when the definition is not loaded. The checklist
		// ID is still written, so the entry can be matched to its definition.
		if (item.getChecklistItem() != null) {
			xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, item.getChecklistItem().getItemName()));
			xmlBuffer.append(Xml.getFieldXml(XMLDISPLAYORDERTAG, item.getChecklistItem().getDisplayOrder()));
		}
		xmlBuffer.append(Xml.getFieldXml(XMLISCHECKEDTAG, item.isIsChecked()));
		xmlBuffer.append(Xml.getFieldXml(XMLCHECKUSERIDTAG, item.getCheckUserID()));
		if (item.getCheckDate() != null)
			xmlBuffer.append(Xml.getFieldXml(XMLCHECKDATETAG, item.getCheckDate().getTime()));
		if (item.getCheckUser() != null)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLCHECKUSERTAG, _userXml.getInXml(item.getCheckUser())));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}

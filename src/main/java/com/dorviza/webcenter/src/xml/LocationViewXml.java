/*
 * Builds XML for locations together with their member users. getMembersXml writes one location
 * element holding the location's fields, reused from LocationListXml, and a user_list of member
 * users. getMembersAsCompanyXml groups those location elements under each view's company inside a
 * company_list, in one pass keyed by company object ID. Insertion-ordered maps keep companies in
 * the order in which they are first met.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.src.root.Company;
import com.dorviza.webcenter.src.root.User;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes locations with their member users, alone or grouped under their companies.
 */
public class LocationViewXml extends BaseObjectXml {

	public static final String XMLUSERLISTTAG = "user_list";

	private LocationListXml _locationListXml = new LocationListXml();
	private UserXml _userXml = new UserXml();

	/**
	 * One "location" element with its fields and a "user_list" of its members.
	 */
	public String getMembersXml(LocationView locView) throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(LocationListXml.XMLTAG, locView.getLocation().getObjectID()));
		xmlBuffer.append(_locationListXml.dumpFieldsInXml(locView.getLocation()));
		xmlBuffer.append(Xml.getBeginTag(XMLUSERLISTTAG)).append("\r\n");
		// A null member list still writes an empty user_list element, so every location element
		// has the same shape.
		if (locView.getLocationMembers() != null) {
			for (User user : locView.getLocationMembers()) {
				xmlBuffer.append(_userXml.getInXml(user)).append("\r\n");
			}
		}
		xmlBuffer.append(Xml.getEndTag(XMLUSERLISTTAG)).append("\r\n");
		xmlBuffer.append(Xml.getEndTag(LocationListXml.XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * A "company_list" with one "company" element per company, in the order the companies first
	 * appear, each holding the "location_list" of its locations with their members.
	 */
	public String getMembersAsCompanyXml(List<LocationView> locViews) throws XmlException, InvalidParameterException {
		Map<String, Company> companies = new LinkedHashMap<>();
		Map<String, StringBuffer> locationsXml = new LinkedHashMap<>();
		for (LocationView locView : locViews) {
			Company company = locView.getCompany();
			// Both maps are keyed by company object ID. The first Company instance seen for an ID
			// is kept, and later views of the same company only append their location XML.
			// Example: views for companies A, B, A give A then B, with A holding two location
			// elements in view order.
			companies.putIfAbsent(company.getObjectID(), company);
			locationsXml.computeIfAbsent(company.getObjectID(), k -> new StringBuffer()).append(getMembersXml(locView));
		}
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTag(CompanyListXml.LISTTAG)).append("\r\n");
		for (Company company : companies.values()) {
			xmlBuffer.append(Xml.getBeginTagWithIdAttribute(CompanyXml.XMLTAG, company.getObjectID()));
			xmlBuffer.append(Xml.getFieldXml(CompanyXml.XMLNAMETAG, company.getName()));
			xmlBuffer.append(Xml.getBeginTag(LocationListXml.LISTTAG)).append("\r\n");
			// Every key in companies is also in locationsXml, because both maps are filled in the
			// same loop step, so this lookup never returns null.
			xmlBuffer.append(locationsXml.get(company.getObjectID()));
			xmlBuffer.append(Xml.getEndTag(LocationListXml.LISTTAG)).append("\r\n");
			xmlBuffer.append(Xml.getEndTag(CompanyXml.XMLTAG)).append("\r\n");
		}
		xmlBuffer.append(Xml.getEndTag(CompanyListXml.LISTTAG)).append("\r\n");
		return xmlBuffer.toString();
	}
}

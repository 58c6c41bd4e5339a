/*
 * Serializes a saved search in three shapes that share dumpFieldsInXml for the common fields.
 * These are the full form with optional criteria and visibility entries, a criteria-free form with
 * the information type, and a criteria-free form with a smart_names list. Each shape opens a
 * saved_search element with the object ID, appends the shared fields and then its own extra part,
 * and closes with CRLF. No state is kept between calls.
 */
package com.dorviza.webcenter.src.xml;

import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibilityView;
import com.dorviza.webcenter.search.SearchInformationTypeEnum;
import com.dorviza.webcenter.src.root.SavedSearch;
import com.dorviza.webcenter.src.util.InvalidParameterException;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.util.XmlException;

import java.util.List;
import java.util.Set;

/**
 * Writes one saved search as a "saved_search" element with its ID attribute. The criteria XML is
 * nested as it is; the visibility entries follow when they are given.
 */
public class SavedSearchXml extends BaseObjectXml {

	/**
	 * Element names written by this class; a changed value changes every shape that uses it.
	 */
	public static final String XMLTAG = "saved_search";
	public static final String XMLUSERIDTAG = "user_id";
	public static final String XMLTYPETAG = "type";
	public static final String XMLSCOPETYPETAG = "scope_type";
	public static final String XMLSMARTNAMECONTEXTTAG = "is_smart_name_context";
	public static final String XMLNAMEI18NLABELTAG = "name_i18n_label";
	public static final String XMLCONDFORMATTINGTAG = "has_conditional_formatting";
	public static final String XMLCRITERIATAG = "criteria";
	public static final String XMLINFORMATIONTYPETAG = "information_type";
	public static final String XMLVISIBILITYLISTTAG = "visibility_list";
	public static final String XMLVISIBILITYTAG = "visibility";
	public static final String XMLGROUPIDTAG = "group_id";
	public static final String XMLGROUPNAMETAG = "group_name";
	public static final String XMLCOMPANYIDTAG = "company_id";
	public static final String XMLCOMPANYNAMETAG = "company_name";
	public static final String XMLLOCATIONIDTAG = "location_id";
	public static final String XMLLOCATIONNAMETAG = "location_name";
	public static final String XMLSMARTNAMESTAG = "smart_names";
	public static final String XMLSMARTNAMETAG = "smart_name";

	/**
	 * The saved search with its criteria and without visibility entries.
	 */
	public String getInXml(SavedSearch savedSearch) throws XmlException, InvalidParameterException {
		// Delegates with criteria on and a null visibility list, so the output equals the
		// three-argument form called with those values.
		return getInXml(savedSearch, true, null);
	}

	/**
	 * includeCriteriaXML false leaves the criteria out; a null visibility list leaves the
	 * visibility out.
	 */
	public String getInXml(SavedSearch savedSearch, boolean includeCriteriaXML, List<SavedSearchVisibilityView> visList)
		throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, savedSearch.getObjectID()));
		xmlBuffer.append(dumpFieldsInXml(savedSearch, includeCriteriaXML));
		// An empty, non-null list still writes an empty visibility_list element; only null
		// suppresses it.
		if (visList != null) {
			xmlBuffer.append(Xml.getBeginTag(XMLVISIBILITYLISTTAG));
			for (SavedSearchVisibilityView vis : visList) {
				// Each entry gets its own element keyed by the visibility object's ID, holding the
				// group, company and location ID and name pairs in that order.
				xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLVISIBILITYTAG, vis.getObjectID()));
				xmlBuffer.append(Xml.getFieldXml(XMLGROUPIDTAG, vis.getGroupID()));
				xmlBuffer.append(Xml.getFieldXml(XMLGROUPNAMETAG, vis.getGroupName()));
				xmlBuffer.append(Xml.getFieldXml(XMLCOMPANYIDTAG, vis.getCompanyID()));
				xmlBuffer.append(Xml.getFieldXml(XMLCOMPANYNAMETAG, vis.getCompanyName()));
				xmlBuffer.append(Xml.getFieldXml(XMLLOCATIONIDTAG, vis.getLocationID()));
				xmlBuffer.append(Xml.getFieldXml(XMLLOCATIONNAMETAG, vis.getLocationName()));
				xmlBuffer.append(Xml.getEndTag(XMLVISIBILITYTAG));
			}
			xmlBuffer.append(Xml.getEndTag(XMLVISIBILITYLISTTAG));
		}
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * The saved search without its criteria, with the kind of objects it searches for.
	 */
	public String getInXml(SavedSearch savedSearch, SearchInformationTypeEnum informationType)
		throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, savedSearch.getObjectID()));
		// Passing false keeps the criteria out of this shape, so only the information type follows
		// the shared fields.
		xmlBuffer.append(dumpFieldsInXml(savedSearch, false));
		// A null information type is passed on as a null value instead of calling name() on it; a
		// non-null one is written by its enum constant name.
		xmlBuffer.append(Xml.getFieldXml(XMLINFORMATIONTYPETAG, informationType == null ? null : informationType.name()));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * The saved search without its criteria, with the smart names its criteria use.
	 */
	public String getInXmlWithSmartNames(SavedSearch savedSearch, Set<String> smartNames)
		throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(Xml.getBeginTagWithIdAttribute(XMLTAG, savedSearch.getObjectID()));
		xmlBuffer.append(dumpFieldsInXml(savedSearch, false));
		// The smart_names element is written in every case; a null or empty set leaves it empty,
		// and names appear in the set's iteration order.
		xmlBuffer.append(Xml.getBeginTag(XMLSMARTNAMESTAG));
		if (smartNames != null) {
			for (String smartName : smartNames)
				xmlBuffer.append(Xml.getFieldXml(XMLSMARTNAMETAG, smartName));
		}
		xmlBuffer.append(Xml.getEndTag(XMLSMARTNAMESTAG));
		xmlBuffer.append(Xml.getEndTag(XMLTAG)).append("\r\n");
		return xmlBuffer.toString();
	}

	/**
	 * Writes the base fields, then name, user ID, type, scope and the flag and label fields in a
	 * fixed order. The criteria come last, so any visibility, information type or smart name
	 * elements added by the callers follow them.
	 */
	private String dumpFieldsInXml(SavedSearch savedSearch, boolean includeCriteriaXML)
		throws XmlException, InvalidParameterException {
		StringBuffer xmlBuffer = new StringBuffer();
		xmlBuffer.append(super.getFieldsInXml(savedSearch));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMETAG, savedSearch.getName()));
		xmlBuffer.append(Xml.getFieldXml(XMLUSERIDTAG, savedSearch.getUserID()));
		xmlBuffer.append(Xml.getFieldXml(XMLTYPETAG, savedSearch.getType()));
		xmlBuffer.append(Xml.getFieldXml(XMLSCOPETYPETAG, savedSearch.getScopeType()));
		xmlBuffer.append(Xml.getFieldXml(XMLSMARTNAMECONTEXTTAG, savedSearch.isSmartNameContext()));
		xmlBuffer.append(Xml.getFieldXml(XMLNAMEI18NLABELTAG, savedSearch.getNameI18nLabel()));
		xmlBuffer.append(Xml.getFieldXml(XMLCONDFORMATTINGTAG, savedSearch.hasConditionalFormatting()));
		// Criteria appear only when the three-argument getInXml is called with true, including
		// through the one-argument form; the other two shapes always pass false.
		if (includeCriteriaXML)
			xmlBuffer.append(Xml.getXMLFieldXml(XMLCRITERIATAG, savedSearch.getXmlCriteria()));
		return xmlBuffer.toString();
	}
}

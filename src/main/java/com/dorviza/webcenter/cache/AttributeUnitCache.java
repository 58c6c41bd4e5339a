package com.dorviza.webcenter.cache;

import com.dorviza.webcenter.jsp.DBTMUtils;
import com.dorviza.webcenter.jsp.LoginMgr;
import com.dorviza.webcenter.src.root.AttributeUnit;
import com.dorviza.webcenter.src.root.AttributeUnitMgrTM;
import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.src.xml.BaseObjectXml;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

/**
 * The attribute units with their conversions for the web pages, read through AttributeUnitMgrTM.
 * Nothing clears this cache when a unit changes, so the units are read on each call, like the
 * unit conversions of ConversionCache.
 */
public final class AttributeUnitCache {

	public static final String XMLLISTTAG = "attribute_unit_list";
	public static final String XMLTAG = "attribute_unit";

	private static final AttributeUnitCache INSTANCE = new AttributeUnitCache();

	private AttributeUnitCache() {
	}

	public static AttributeUnitCache getInstance() {
		return INSTANCE;
	}

	/** All units. */
	@SuppressWarnings("unchecked")
	public Vector<AttributeUnit> getDBObjectsCache(HttpServletResponse response, HttpSession session) throws IOException {
		AttributeUnitMgrTM manager = DBTMUtils.findBean(response, session, AttributeUnitMgrTM.class);
		Vector<AttributeUnit> units = manager.loadListWithCoversions(LoginMgr.getLoginMgr(session).getLoginID(), null);
		return null == units ? new Vector<>() : units;
	}

	/** The unit with this id, or null. */
	public AttributeUnit findAttributeUnit(HttpServletResponse response, HttpSession session, String id) throws IOException {
		for (AttributeUnit unit : getDBObjectsCache(response, session)) {
			if (unit.getObjectID().equals(id)) {
				return unit;
			}
		}
		return null;
	}

	/** All units as the XML that generateXML writes. */
	public String getXmlCache(HttpServletResponse response, HttpSession session) throws IOException {
		return generateXML(response, session, getDBObjectsCache(response, session));
	}

	/** The units in an "attribute_unit_list" element, one "attribute_unit" element each. */
	public String generateXML(HttpServletResponse response, HttpSession session, List<AttributeUnit> units) {
		StringBuilder xml = new StringBuilder(Xml.getBeginTag(XMLLISTTAG));
		for (AttributeUnit unit : units) {
			xml.append(Xml.getBeginTagWithIdAttribute(XMLTAG, unit.getObjectID()));
			xml.append(Xml.getFieldXml(BaseObjectXml.XMLNAMETAG, unit.getName()));
			xml.append(Xml.getFieldXml("type", unit.getType()));
			xml.append(Xml.getFieldXml("imperial_conversion_id", unit.getImperialConversionId()));
			xml.append(Xml.getFieldXml("metric_conversion_id", unit.getMetricConversionId()));
			xml.append(Xml.getEndTag(XMLTAG));
		}
		return xml.append(Xml.getEndTag(XMLLISTTAG)).toString();
	}
}

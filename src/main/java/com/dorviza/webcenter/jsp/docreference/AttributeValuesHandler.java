package com.dorviza.webcenter.jsp.docreference;

import com.dorviza.webcenter.cache.AttributeCache;
import com.dorviza.webcenter.jsp.RequestUtils;
import com.dorviza.webcenter.jsp.UploadMgr;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.util.AttrValuesContainer;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * The attribute values a form submits, one field per attribute (prefix + attribute ID), read
 * through AttributeValueHandler: the value converted to system units, or the document references.
 */
public class AttributeValuesHandler {

	private final HttpServletResponse response;
	private final HttpServletRequest request;
	private final HttpSession session;
	private final UploadMgr uploadMgr;
	private final AttrValuesContainer valuesByName = new AttrValuesContainer();
	private final AttrValuesContainer valuesById = new AttrValuesContainer();

	public AttributeValuesHandler(HttpServletResponse response, HttpServletRequest request, HttpSession session, UploadMgr uploadMgr,
			ServletContext application) {
		this.response = response;
		this.request = request;
		this.session = session;
		this.uploadMgr = uploadMgr;
	}

	/** Reads the values of the attributes of these values; false when one cannot be read. */
	public boolean parseStringParameters(Vector<? extends BaseAttrValue> attrList, String prefix) throws IOException {
		List<Attribute> attributes = new ArrayList<>();
		for (BaseAttrValue value : attrList) {
			Attribute attribute = AttributeCache.getAttribute(response, session, value.getAttributeID());
			if (attribute != null) {
				attributes.add(attribute);
			}
		}
		return parseAttributes(attributes, prefix);
	}

	/** Reads the values of these attributes the form has a field for; false when one cannot be read. */
	public boolean parseAttributes(Collection<Attribute> attributes, String prefix) throws IOException {
		for (Attribute attribute : attributes) {
			String submitted = RequestUtils.getParameterValue(uploadMgr, request, prefix + attribute.getObjectID());
			if (submitted == null) {
				continue;
			}
			AttributeValueHandler handler = new AttributeValueHandler();
			if (!handler.parseValue(submitted, response, request, session, uploadMgr, attribute, prefix, true)) {
				return false;
			}
			BaseAttrValue value = handler.getAttrValue();
			value.setAttribute(attribute);
			valuesById.setAttrValue(attribute.getObjectID(), value);
			valuesByName.setAttrValue(attribute.getName(), value);
		}
		return true;
	}

	/** The values read, by attribute name. */
	public AttrValuesContainer getAllNewAttributesValuesByName() {
		return valuesByName;
	}

	/** The values read, by attribute ID. */
	public AttrValuesContainer getAllNewAttributesValuesById() {
		return valuesById;
	}
}

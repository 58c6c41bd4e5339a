/*
 * Holds arbitrary icxml child elements under one wrapper element, with no fixed schema for that
 * content.
 */
package com.dorviza.webcenter.textcontent.indc;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAnyElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

/**
 * InDesign copy-element content (icxml), held as DOM elements.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ICXMLType", propOrder = { "any" })
public class ICXMLType {

	@XmlAnyElement
	protected List<Object> any;

	// Created on first access, so callers add elements through the returned live list, and an
	// untouched wrapper marshals with no children.
	public List<Object> getAny() {
		if (any == null) {
			any = new ArrayList<>();
		}
		return any;
	}
}

/*
 * Wraps a list of attribute name/value pairs for JAXB; the list is the only field and is created
 * lazily when absent.
 */
package com.dorviza.webcenter.textcontent.gs1jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlType;
import java.util.ArrayList;
import java.util.List;

/**
 * List of attribute/value pairs.
 * Plain JAXB class of the GS1 artwork content message written by ExportGS1Format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AvpList", propOrder = { "attributeValuePairs" })
public class AvpList {

	protected List<EComStringAttributeValuePairList> attributeValuePairs;

	public AvpList() {
	}

	// Keeps the given list by reference without copying it, so later changes to that list show in
	// the output; passing null leaves the getter to create an empty list.
	public AvpList(List<EComStringAttributeValuePairList> attributeValuePairs) {
		this.attributeValuePairs = attributeValuePairs;
	}

	public List<EComStringAttributeValuePairList> getAttributeValuePairs() {
		if (attributeValuePairs == null) {
			attributeValuePairs = new ArrayList<>();
		}
		return attributeValuePairs;
	}
}

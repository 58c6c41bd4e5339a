/*
 * Maps the three design panel visibility states to the strings used for them in XML and back, with
 * a static map filled once from values() serving the reverse lookup.
 */
package com.dorviza.webcenter.search.model;

import java.util.HashMap;
import java.util.Map;

public enum SearchDesignPanelItemVisibility {
	HIDDEN("Hidden"),
	VISIBLE("Visible"),
	AVAILABLE("Available");
	
	private String xmlValue;
	private static Map<String,SearchDesignPanelItemVisibility> lookupByXml = new HashMap<String,SearchDesignPanelItemVisibility>();
	
	static {
		for (SearchDesignPanelItemVisibility visi : values()) {
			lookupByXml.put(visi.getXmlValue(),visi);
		}
	}
	
	private SearchDesignPanelItemVisibility(String xmlValue) {
		this.xmlValue = xmlValue;
	}
	
	public String getXmlValue() {
		return xmlValue;
	}
	
	/**
	 * Matches case-sensitively and throws for null or any string other than "Hidden", "Visible" or
	 * "Available", since the map holds only those three keys.
	 */
	public static SearchDesignPanelItemVisibility findItemByXmlValue(String xmlValue) throws IllegalArgumentException {
		SearchDesignPanelItemVisibility visi = lookupByXml.get(xmlValue);
		if (visi == null) {
			throw new IllegalArgumentException("\""+xmlValue+"\" is not a valid option for the design panel visibility settings.");
		} else {
			return visi;
		}
	}
}

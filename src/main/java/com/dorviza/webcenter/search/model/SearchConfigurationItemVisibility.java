package com.dorviza.webcenter.search.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Simple enum that is used to describe the visibility of configuration items when displaying them in the design
 * panel and similar. This abstraction has been added so the possible options do not depend on the configuration items
 * themselves.
 */
public enum SearchConfigurationItemVisibility {
    /**
     * Item is present in the the search configuration, but hidden. (does not show up on the design panel)
     */
    HIDDEN("Hidden"),
	
    /**
     * Item is visible in the design panel and is part of the search configuration.
     */
    VISIBLE("Visible"),
    
    /**
     * Item is available for use in the search configuration, but not included by default.
     */
    AVAILABLE("Available"),
    
    /**
     * Item is "available" for selection on the design panel, not included, but optional.
     */
    AVAILABLEVISIBLE("AvailableVisible"),

    /**
     * Item is shown but cannot be changed; the default for the cells of a column.
     */
    READONLY("ReadOnly");
    
    /**
     * This is both the value written on save and the lookup key on load. Renaming it makes
     * findItemByXmlValue throw for configurations saved with the old value.
     */
    private String xmlValue;
    
    private static Map<String, SearchConfigurationItemVisibility> lookupByXml;
    
    static {
        // Filled once, when the enum class is initialised. XML values must stay unique: a later
        // constant with the same value would replace an earlier one, and the earlier one could no
        // longer be found.
        lookupByXml = new HashMap<String, SearchConfigurationItemVisibility>();
        for (SearchConfigurationItemVisibility visi : values()) {
            lookupByXml.put(visi.getXmlValue(), visi);
        }
    }
    
    private SearchConfigurationItemVisibility(String xmlValue) {
        this.xmlValue = xmlValue;
    }
    
    /**
     * Returns the value to be used when saving to XML.
     */
    public String getXmlValue() {
        return xmlValue;
    }
    
    /**
     * Returns the item matching the string. If no such item exists, an exception is thrown.
     */
    public static SearchConfigurationItemVisibility findItemByXmlValue(String xmlValue) throws IllegalArgumentException {
        // Matching is exact and case-sensitive, so "visible" does not match "Visible". A null
        // argument finds nothing and also throws.
        SearchConfigurationItemVisibility visi = lookupByXml.get(xmlValue);
        if (visi == null) {
            throw new IllegalArgumentException("\"" + xmlValue
					+ "\" is not a valid option for the design panel visibility settings.");
		}
        return visi;
    }
}

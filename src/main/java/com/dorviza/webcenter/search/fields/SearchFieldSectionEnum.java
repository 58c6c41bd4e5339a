package com.dorviza.webcenter.search.fields;

/**
 * The sections of a saved search: the main criteria and the extended ones. Each section is
 * stored under its own element of the search XML.
 */
public enum SearchFieldSectionEnum {
    NORMAL("main_search_criteria"),
    EXTENDED("extended_search_criteria");

    private final String xmlGroupName;

    private SearchFieldSectionEnum(String xmlGroupName) {
        this.xmlGroupName = xmlGroupName;
    }

    public String getXmlGroupName() {
        return xmlGroupName;
    }

    /** The section stored under the given element name, or null for any other name. */
    public static SearchFieldSectionEnum lookupByXmlName(String xmlName) {
        for (SearchFieldSectionEnum section : values()) {
            if (section.xmlGroupName.equals(xmlName)) {
                return section;
            }
        }
        return null;
    }
}

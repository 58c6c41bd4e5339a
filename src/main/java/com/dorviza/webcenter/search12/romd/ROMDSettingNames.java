package com.dorviza.webcenter.search12.romd;

/**
 * Enum with the ROMD field settings and their XML attribute names
 */
public enum ROMDSettingNames {

    /**
     * Each constant holds the field attribute it reads; SEARCHTYPE reads "criteriontype" and
     * DISPLAYTYPE reads "displaymethod".
     */
    PUBLICID("publicid"), CRAWLTYPE("crawltype"), SEARCHTYPE("criteriontype"), DISPLAYTYPE("displaymethod"), DATATYPE(
            "datatype"), DESIGNPANELTYPE("paramfieldtype"), COLUMNLABEL("columnlabel"), UNITINFO("units");

    private String xmlAttributeName;

    private ROMDSettingNames(String xmlAttributeName) {
        this.xmlAttributeName = xmlAttributeName;
    }

    /**
     * @return the XML attribute name
     */
    public String getXmlAttributeName() {
        return xmlAttributeName;
    }

}

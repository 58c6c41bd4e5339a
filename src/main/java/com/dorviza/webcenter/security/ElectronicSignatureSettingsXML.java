package com.dorviza.webcenter.security;

import com.dorviza.webcenter.src.util.Xml;

/**
 * Writes the electronic signature settings as XML for the pages that ask for a signature.
 */
public class ElectronicSignatureSettingsXML {

    public static final String XMLTAG = "electronic_signature";
    public static final String XMLRECHECKTYPETAG = "recheck_type";
    public static final String XMLPASSWORDREQUIREDTAG = "password_required";
    public static final String XMLUSERNAMEREQUIREDTAG = "username_required";
    public static final String XMLAUTOCOMPLETETAG = "autocomplete_enabled";

    /**
     * @return the settings in XML; null settings give an empty element
     */
    public static String getInXML(ElectronicSignatureSettings settings) {
        if (settings == null) {
            return Xml.getEnclosedTagElemXml(XMLTAG);
        }
        StringBuilder buf = new StringBuilder();
        buf.append(Xml.getBeginTag(XMLTAG));
        buf.append(Xml.getFieldXml(XMLRECHECKTYPETAG, settings.getRecheckType()));
        buf.append(Xml.getFieldXml(XMLPASSWORDREQUIREDTAG, settings.isPasswordRequired()));
        buf.append(Xml.getFieldXml(XMLUSERNAMEREQUIREDTAG, settings.isUserNameRequired()));
        buf.append(Xml.getFieldXml(XMLAUTOCOMPLETETAG, settings.isAutoCompleteEnabled()));
        buf.append(Xml.getEndTag(XMLTAG));
        return buf.toString();
    }
}

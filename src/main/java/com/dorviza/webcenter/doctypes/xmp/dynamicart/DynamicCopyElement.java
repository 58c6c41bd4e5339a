/*
 * Holds one copy element of dynamic art as a mutable bean. It carries identifiers, locale, element
 * type, body text, placement locations, a source reference, expected occurrence counts, the CHILI
 * variable name and a placement-only flag. The fields are package-private, so code in the same
 * package can read and set them directly as well as through the setters. toString gives a debug
 * dump. toXml writes a CopyElement XML fragment with the Xml helpers and hands each location to
 * CopyElementLocation.toXml.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.src.util.Xml;
import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

public class DynamicCopyElement {
    String instanceId;
    String localeId;
    String elementType;
    String body;
    String uid;
    /**
     * Starts as an empty list, so getLocationList returns null only if setLocationList was given
     * null; toXml checks for that case anyway.
     */
    List<CopyElementLocation> locationList = new ArrayList<>();
    SourceReferenceType sourceReference;

    /** Expected number of occurrences on the artwork, keyed by locale id ("1" when none). */
    Map<String, String> expectedNumberOfOccurrences;

    /** Name of the CHILI variable this copy element was read from, if any. */
    String chiliVariable;
    /**
     * Defaults to false; toString prints it, but toXml does not write it.
     */
    boolean forPlacementOnly;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getLocaleId() {
        return localeId;
    }

    public void setLocaleId(String localeId) {
        this.localeId = localeId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public List<CopyElementLocation> getLocationList() {
        return locationList;
    }

    public void setLocationList(List<CopyElementLocation> locationList) {
        this.locationList = locationList;
    }

    public SourceReferenceType getSourceReference() {
        return sourceReference;
    }

    public void setSourceReference(SourceReferenceType srcRef) {
        this.sourceReference = srcRef;
    }

    public boolean isForPlacementOnly() {
        return forPlacementOnly;
    }

    public void setForPlacementOnly(boolean forPlacementOnly) {
        this.forPlacementOnly = forPlacementOnly;
    }

    public Map<String, String> getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
    }

    public String getChiliVariable() {
        return chiliVariable;
    }

    public void setChiliVariable(String chiliVariable) {
        this.chiliVariable = chiliVariable;
    }

    @Override
    public String toString() {
        return "InstanceId:" + instanceId + ", LocaleId:" + localeId + ", ElementType:" + elementType + ", forPlacementOnly:" + forPlacementOnly + ", body:" + body + "" +
                ", LocationList:" + locationList + ",\n SourceReference:" + sourceReference + "\n\n";
    }

    /**
     * Writes InstanceId, LocaleId, ElementType and Body in that order, then Locations when there
     * are any; uid, sourceReference, forPlacementOnly, expectedNumberOfOccurrences and
     * chiliVariable are not part of the output.
     */
    public String toXml() {
        StringBuilder strBuilder = new StringBuilder();
        strBuilder.append(Xml.getBeginTag("CopyElement"));
        // escapeXml turns markup characters into entities, so an instance id of "A&B" is written
        // as "A&amp;B".
        strBuilder.append(Xml.getFieldXml("InstanceId", StringEscapeUtils.escapeXml(instanceId)));
        strBuilder.append(Xml.getFieldXml("LocaleId", StringEscapeUtils.escapeXml(localeId)));
        strBuilder.append(Xml.getFieldXml("ElementType", StringEscapeUtils.escapeXml(elementType)));
        // Body goes in without escaping, so any markup it already holds lands in the fragment as
        // is.
        strBuilder.append(Xml.getFieldXml("Body", body));
        // An empty or null list writes no Locations element at all, rather than an empty one.
        if(locationList != null && locationList.size() > 0) {
            strBuilder.append(Xml.getBeginTag("Locations"));
            for (CopyElementLocation location : locationList) {
                strBuilder.append(location.toXml());
            }
            strBuilder.append(Xml.getEndTag("Locations"));
        }
        strBuilder.append(Xml.getEndTag("CopyElement"));
        return strBuilder.toString();
    }

}

/*
 * Holds one dynamic graphic element of an artwork as a mutable bean, with sourceReference and
 * graphicElementReference kept as two separate references beside a placement list, a
 * placement-only flag and occurrence counts. Setters store values as given without checks, and
 * getLocationListAsJSON turns the placement list into JSON with Gson.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One dynamic graphic element of an artwork: its identity, source and graphic references and
 * where it is placed.
 */
public class DynamicGraphicElement {
    String instanceId;
    String elementType;
    String uid;
    String chiliVariable;
    String documentVersionID;
    boolean forPlacementOnly;
    /**
     * Begins as an empty list, so the JSON output is "[]" before any location is added; a null set
     * through setLocationList yields "null" instead.
     */
    List<CopyElementLocation> locationList = new ArrayList<>();
    SourceReferenceType sourceReference;
    SourceReferenceType graphicElementReference;
    /**
     * Starts null with no default, so callers reading it must handle a missing map.
     */
    Map<String, String> expectedNumberOfOccurrences;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getChiliVariable() {
        return chiliVariable;
    }

    public void setChiliVariable(String chiliVariable) {
        this.chiliVariable = chiliVariable;
    }

    public String getDocumentVersionID() {
        return documentVersionID;
    }

    public void setDocumentVersionID(String documentVersionID) {
        this.documentVersionID = documentVersionID;
    }

    public boolean isForPlacementOnly() {
        return forPlacementOnly;
    }

    public void setForPlacementOnly(boolean forPlacementOnly) {
        this.forPlacementOnly = forPlacementOnly;
    }

    public List<CopyElementLocation> getLocationList() {
        // Hands out the held list, not a copy, so callers change this element by editing it.
        return locationList;
    }

    public void setLocationList(List<CopyElementLocation> locationList) {
        this.locationList = locationList;
    }

    /** The locations as a JSON array. */
    public String getLocationListAsJSON() {
        // Serialises whatever the field holds at call time with a fresh Gson instance, which
        // writes each location through its fields by reflection.
        return new Gson().toJson(locationList);
    }

    public SourceReferenceType getSourceReference() {
        return sourceReference;
    }

    public void setSourceReference(SourceReferenceType sourceReference) {
        this.sourceReference = sourceReference;
    }

    public SourceReferenceType getGraphicElementReference() {
        return graphicElementReference;
    }

    public void setGraphicElementReference(SourceReferenceType graphicElementReference) {
        this.graphicElementReference = graphicElementReference;
    }

    public Map<String, String> getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
    }

    @Override
    public String toString() {
        // Prints both references but leaves out uid, chiliVariable, documentVersionID,
        // forPlacementOnly and the occurrence map; the trailing blank line keeps several elements
        // apart when printed together.
        return "InstanceId:" + instanceId + ", ElementType:" + elementType + ", LocationList:" + locationList
                + ",\n SourceReference:" + sourceReference + ",\n GraphicElementReference:" + graphicElementReference + "\n\n";
    }
}

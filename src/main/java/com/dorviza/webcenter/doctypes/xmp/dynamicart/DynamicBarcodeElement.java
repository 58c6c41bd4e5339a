/*
 * Holds one dynamic barcode of an artwork as a mutable bean: plain getters and setters over
 * package-private fields, a JSON rendering of its placement list and a debug text. Nothing is
 * checked or derived on set, so every field except the location list stays null until a caller
 * fills it.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One dynamic barcode of an artwork: its type, its code(s) and where it is placed.
 */
public class DynamicBarcodeElement {
    String instanceId;
    String elementType;
    String uid;
    String code;
    String code2;
    String documentVersionID;
    /**
     * Starts as an empty list, so getLocationListAsJSON gives "[]" until locations are added;
     * setLocationList may replace it with null.
     */
    List<CopyElementLocation> locationList = new ArrayList<>();
    SourceReferenceType sourceReference;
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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode2() {
        return code2;
    }

    public void setCode2(String code2) {
        this.code2 = code2;
    }

    public String getDocumentVersionID() {
        return documentVersionID;
    }

    public void setDocumentVersionID(String documentVersionID) {
        this.documentVersionID = documentVersionID;
    }

    public List<CopyElementLocation> getLocationList() {
        // Returns the stored list itself, not a copy, so entries added through it show up in the
        // JSON and toString output.
        return locationList;
    }

    public void setLocationList(List<CopyElementLocation> locationList) {
        this.locationList = locationList;
    }

    /** The locations as a JSON array. */
    public String getLocationListAsJSON() {
        // A new Gson instance is made on each call; a null list serialises as the text "null"
        // rather than "[]".
        return new Gson().toJson(locationList);
    }

    public SourceReferenceType getSourceReference() {
        return sourceReference;
    }

    public void setSourceReference(SourceReferenceType sourceReference) {
        this.sourceReference = sourceReference;
    }

    public Map<String, String> getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
    }

    @Override
    public String toString() {
        // uid, documentVersionID and expectedNumberOfOccurrences are left out, so two barcodes
        // that differ only in those print alike.
        return "InstanceId:" + instanceId + ", ElementType:" + elementType + ", Code:" + code + ", Code2:" + code2
                + ", LocationList:" + locationList + ",\n SourceReference:" + sourceReference + "\n\n";
    }
}

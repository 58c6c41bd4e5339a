/*
 * Holds one table of dynamic art as a mutable bean: its identifiers, type, group and standard, the
 * copy elements it contains, its placement locations, source reference and expected occurrence
 * counts. Everything is read and written through plain getters and setters. toString builds a
 * multi-line debug dump that includes each nested copy element's own toString.
 */
package com.dorviza.webcenter.doctypes.xmp.dynamicart;

import com.dorviza.webcenter.textcontent.gs1jaxb.SourceReferenceType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Groups several DynamicCopyElement entries under one instance id, group and standard, with its own
 * locations and source reference.
 */
public class DynamicTableElement {
    String instanceId;
    String elementType;
    String group;
    String standard;
    String uid;
    /**
     * Has no initializer, so getCopyElements returns null until setCopyElements is called, unlike
     * locationList, which starts as an empty list.
     */
    Collection<DynamicCopyElement> copyElements;

    /**
     * getLocationList hands out this same list, so adding to the returned list changes this
     * table's locations.
     */
    List<CopyElementLocation> locationList = new ArrayList<>();
    SourceReferenceType sourceReference;

    /** Expected number of occurrences on the artwork, keyed by locale id ("1" when none). */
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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getStandard() {
        return standard;
    }

    public void setStandard(String standard) {
        this.standard = standard;
    }

    public Collection<DynamicCopyElement> getCopyElements() {
        return copyElements;
    }

    public void setCopyElements(Collection<DynamicCopyElement> copyElements) {
        this.copyElements = copyElements;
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

    public void setSourceReference(SourceReferenceType sourceReference) {
        this.sourceReference = sourceReference;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public Map<String, String> getExpectedNumberOfOccurrences() {
        return expectedNumberOfOccurrences;
    }

    public void setExpectedNumberOfOccurrences(Map<String, String> expectedNumberOfOccurrences) {
        this.expectedNumberOfOccurrences = expectedNumberOfOccurrences;
    }

    @Override
    public String toString() {
        // Leaves out uid and expectedNumberOfOccurrences; the copy elements print through the
        // collection's toString, or as "null" when never set.
        return "InstanceId:" + instanceId + ", ElementType:" + elementType + ", Group:" + group + ", Standard:" + standard + ",\n LocationList:" + locationList +
                ",\n SourceReference:" + sourceReference + ",\n CopyElementList:" + copyElements + "\n\n";
    }
}

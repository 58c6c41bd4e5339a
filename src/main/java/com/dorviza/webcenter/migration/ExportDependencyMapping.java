package com.dorviza.webcenter.migration;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.src.util.InvalidParameterException;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Set;

/**
 * Pairs a source ID from an import/export document with a target ID, and is looked up by object
 * name.
 */
public class ExportDependencyMapping implements Serializable {

    private static final long serialVersionUID = 7302546241549069157L;

    private String sourceID = null;
    private String targetID = null;
    private String objectName = null;

    /**
     * Creates a ExportDependencyMapping object.
     * 
     * @param aExportedID
     *            Unique ID (e.g. document class ID,...) as used in the import/export document.
     * @param aObjName
     *            Human readable name of the object as used in the application.
     */
    public ExportDependencyMapping(String aExportedID, String aObjName) {
        // Only the constructor checks the ID; setSourceID accepts any value.
        if (StringUtils.checkForValue(aExportedID) == false) {
            throw new InvalidParameterException("Source ID is invalid"); //$NON-NLS-1$
        }

        this.sourceID = aExportedID;
        this.objectName = aObjName;
    }

    public void setSourceID(String val) {
        this.sourceID = val;
    }

    public void setTargetID(String val) {
        this.targetID = val;
    }

    public void setObjectName(String val) {
        this.objectName = val;
    }

    public String getSourceID() {
        return this.sourceID;
    }

    public String getTargetID() {
        return this.targetID;
    }

    public String getObjName() {
        return this.objectName;
    }

    @Override
    public int hashCode() {
        // A null name hashes as an empty string, and its hash is added to a base of 12.
        int result = 12;
        result += (objectName == null ? "" : objectName).hashCode(); //$NON-NLS-1$
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        } else if (o == this) {
            return true;
        } else if (o instanceof ExportDependencyMapping == false) {
            return false;
        }

        ExportDependencyMapping obj = (ExportDependencyMapping) o;

        // Equality rests only on objectName, compared case-sensitively; source and target IDs are
        // ignored.
        return StringUtils.equals(objectName, obj.getObjName());
    }

    /**
     * Linear scan returning the first mapping whose name equals name exactly, or null when none
     * matches or the set is null. name must not be null, and with several matches the winner
     * depends on the set's iteration order.
     */
    public static ExportDependencyMapping getEDMFromSetByName(Set<ExportDependencyMapping> sourceSet, String name) {
        ExportDependencyMapping result = null;
        if (sourceSet != null) {
            ExportDependencyMapping curEDM;
            for (Iterator<ExportDependencyMapping> iterator = sourceSet.iterator(); iterator.hasNext();) {
                curEDM = iterator.next();
                if (name.equals(curEDM.getObjName())) {
                    // Ok, the right one!
                    result = curEDM;
                    break;
                }
            }
        }
        return result;
    }
}

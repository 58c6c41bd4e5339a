/*
 * Keeps, for each placeholder group ID, a list of replacement object IDs and one replacement job
 * user. Each object ID is stored with a one-letter tag, "U" for a user or "G" for a group. The
 * three-argument add builds the tag and passes the result to the two-argument add, which does the
 * checking and storing. The readers either strip the tag or test it. The object map and the
 * job-user map are filled independently, and isEmpty looks only at the object map.
 */
package com.dorviza.webcenter.src.util;

import com.dorviza.util.StringUtils;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class RoleAssignmentDataContainer implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Keyed by placeholder group ID. Each vector keeps insertion order and can hold the same
     * tagged ID twice, because add never checks for duplicates.
     */
    private Hashtable<String, Vector<String>> replacementObjectPairs = new Hashtable<>();
    /**
     * Holds one job user per group, so a later add for the same group replaces the earlier one.
     */
    private Hashtable<String, String> replacementJobUserPairs = new Hashtable<>();

    public void addReplacementObjectPair(String phGroupID, String prefixedReplacementObjectID) {
        // The pair is dropped without notice when either argument fails checkForValue or the ID
        // has no U/G tag.
        if (!StringUtils.checkForValue(phGroupID) || !StringUtils.checkForValue(prefixedReplacementObjectID) || (!prefixedReplacementObjectID.startsWith("U") && !prefixedReplacementObjectID.startsWith("G"))) {
            return;
        }
        Vector<String> multivalue = this.replacementObjectPairs.get(phGroupID);
        if (multivalue == null) {
            multivalue = new Vector<>();
        }
        multivalue.add(prefixedReplacementObjectID);
        // The put is needed for a newly created vector; for an existing vector it stores the same
        // instance again.
        this.replacementObjectPairs.put(phGroupID, multivalue);
    }

    public void addReplacementObjectPair(String phGroupID, String replacementObjectID, boolean isReplacementObjectGroup) {
        if (!StringUtils.checkForValue(phGroupID) || !StringUtils.checkForValue(replacementObjectID)) {
            return;
        }
        // For example, ("PH1", "42", true) is stored as "G42" under "PH1".
        String prefixedReplacementObjectID = "U";
        if (isReplacementObjectGroup) {
            prefixedReplacementObjectID = "G";
        }
        prefixedReplacementObjectID = prefixedReplacementObjectID + replacementObjectID;
        addReplacementObjectPair(phGroupID, prefixedReplacementObjectID);
    }

    public void addReplacementJobUserPair(String phGroupID, String replacementJobUserID) {
        if (StringUtils.checkForValue(phGroupID) && StringUtils.checkForValue(replacementJobUserID)) {
            this.replacementJobUserPairs.put(phGroupID, replacementJobUserID);
        }
    }

    /**
     * Returns null rather than an empty vector when no object pairs exist. The order follows the
     * Hashtable key order, which is unspecified.
     */
    public Vector<String> getPlaceholderGroupsList() {
        Vector<String> list = null;
        if (this.replacementObjectPairs != null && !this.replacementObjectPairs.isEmpty()) {
            Set<String> phGroupIDSet = this.replacementObjectPairs.keySet();
            list = new Vector<>(phGroupIDSet);
        }
        return list;
    }

    public Vector<String> getReplacementObjectIDs(String phGroupIDKey) {
        Vector<String> replacementObjects = null;
        if (this.replacementObjectPairs != null && !this.replacementObjectPairs.isEmpty()) {
            // An unknown group gives an empty vector here, so the result is null only when the
            // whole map is empty. For example, stored ["U7", "G9"] comes back as ["7", "9"], which
            // drops the user/group distinction that getIsReplacementObjectGroup recovers.
            Vector<String> prefixedReplacementObjectIDs = this.replacementObjectPairs.getOrDefault(phGroupIDKey, new Vector<>());
            replacementObjects = new Vector<>();
            for (String prefixedReplacementObjectID : prefixedReplacementObjectIDs) {
                if (StringUtils.checkForValue(prefixedReplacementObjectID) && (prefixedReplacementObjectID.startsWith("U") || prefixedReplacementObjectID.startsWith("G"))) {
                    replacementObjects.add(prefixedReplacementObjectID.substring(1));
                }
            }
        }
        return replacementObjects;
    }

    public boolean getIsReplacementObjectGroup(String phGroupIDKey, String objectID) {
        boolean result = false;
        if (this.replacementObjectPairs != null && !this.replacementObjectPairs.isEmpty()) {
            Vector<String> prefixedReplacementObjectIDs = this.replacementObjectPairs.getOrDefault(phGroupIDKey, new Vector<>());
            // The loop stops at the first "G" entry whose untagged ID equals objectID, so a stored
            // "U9" alone gives false for "9".
            Iterator iterator = prefixedReplacementObjectIDs.iterator();
            while (true) {
                if (iterator.hasNext()) {
                    String prefixedReplacementObjectID = (String) iterator.next();
                    if (StringUtils.checkForValue(prefixedReplacementObjectID) && prefixedReplacementObjectID.startsWith("G") && prefixedReplacementObjectID.substring(1).equals(objectID)) {
                        result = true;
                        break;
                    }
                } else {
                    break;
                }
            }
        }
        return result;
    }

    public String getReplacementJobUserID(String phGroupIDKey) {
        String replacementJobUserID = null;
        if (this.replacementJobUserPairs != null && !this.replacementJobUserPairs.isEmpty()) {
            // Null both when the map is empty and when no job user was stored for this group.
            replacementJobUserID = this.replacementJobUserPairs.get(phGroupIDKey);
        }
        return replacementJobUserID;
    }

    /**
     * Job-user pairs are ignored here, so a container holding only job users still reports empty.
     */
    public boolean isEmpty() {
        return this.replacementObjectPairs.isEmpty();
    }
}

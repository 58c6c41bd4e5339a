/*
 * Accumulates the result of comparing a local set of items with a remote one. It records names
 * found on both sides, only locally or only remotely, along with nested difference objects,
 * compared field names, failed lookups and a severity level. Every collection starts null and is
 * created by the first add call. Getters return an empty immutable collection in that case, so
 * callers can read without null checks but must write through the add or set methods. addAll
 * merges another collection into this one.
 */
package com.dorviza.webcenter.migration.compare.data;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.indexer.FailedLookup;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class DifferenceCollection extends DifferencesObject {
    /**
     * Fixed at construction; there is no setter.
     */
    private final DifferenceObjectType type;
    private EntityType entityType;
    /**
     * Gson writes and reads this field under the JSON name lang_key.
     */
    @SerializedName("lang_key")
    private String key;
    // complex differences
    private List<DifferencesObject> differences;
    /**
     * Names present only on the local side. Once created these are TreeSets, as are remote and
     * equal, so they stay sorted and free of duplicates.
     */
    private Set<String> local;
    private Set<String> remote;
    private Set<String> equal;

    private List<String> fields;
    private List<FailedLookup> failedLookups;

    /**
     * Null means unset, in which case getLevel reports DifferenceLevel.DEFAULT.
     */
    private DifferenceLevel level;
    /** False for a section where an item found only on the local side is not reported. */
    private transient boolean localResults = true;

    public DifferenceCollection(DifferenceObjectType type) {
        this.type = type;
    }

    public DifferenceObjectType getType() {
        return type;
    }

    public List<FailedLookup> getFailedLookups() {
        if (failedLookups == null) {
            // The empty list is immutable, so adding to it throws UnsupportedOperationException;
            // add through addFailedLookup instead.
            return Collections.emptyList();
        }
        return failedLookups;
    }

    public void addFailedLookup(FailedLookup failure) {
        if (failedLookups == null) {
            failedLookups = new ArrayList<>();
        }
        failedLookups.add(failure);
    }

    public void setFailedLookups(List<FailedLookup> failedLookups) {
        // A null or empty list is stored as null, so Gson leaves the field out by default and
        // getFailedLookups still returns an empty list.
        this.failedLookups = failedLookups != null && !failedLookups.isEmpty() ? failedLookups : null;
    }

    public List<String> getFields() {
        if (this.fields == null) {
            return Collections.emptyList();
        }
        return fields;
    }

    public void setFields(List<String> fields) {
        // Keeps the caller's list itself, so later changes to that list show here; null brings
        // back the empty answer of getFields.
        this.fields = fields;
    }


    /**
     * Appends in array order and keeps duplicates; a null array throws NullPointerException.
     */
    public void addFields(String[] fields) {
        if (this.fields == null) {
            this.fields = new ArrayList<>();
        }
        for (int i = 0; i < fields.length; i++) {
            this.fields.add(fields[i]);
        }
    }

    public void addFields(Collection<String> fields) {
        if (this.fields == null) {
            this.fields = new ArrayList<>();
        }
        this.fields.addAll(fields);
    }

    public void addField(String field) {
        if (fields == null) {
            fields = new ArrayList<>();
        }
        fields.add(field);
    }


    public String getKey() {
        return this.key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setEntityType(EntityType entityType) {
        this.entityType = entityType;
    }

    public EntityType getEntityType() {
        return this.entityType;
    }

    @Override
    public boolean hasNonEqualResults() {
        // Equal names do not count here. A collection holding only equal names reports false,
        // while hasValues reports true.
        return hasDifferences() || hasLocalResults() || hasRemoteResults();
    }

    public boolean hasDifferences() {
        return differences != null && !differences.isEmpty();
    }

    public boolean hasEqualResults() {
        return equal != null && !equal.isEmpty();
    }

    public boolean hasLocalResults() {
        return local != null && !local.isEmpty();
    }

    public boolean hasRemoteResults() {
        return remote != null && !remote.isEmpty();
    }

    public boolean hasValues() {
        if (hasDifferences()) {
            return true;
        }

        if (hasLocalResults()) {
            return true;
        }

        if (hasRemoteResults()) {
            return true;
        }

        if (hasEqualResults()) {
            return true;
        }

        return false;
    }

    public List<DifferencesObject> getDifferences() {
        if (differences == null) {
            return Collections.emptyList();
        }
        // Returns the live list, so a caller's changes alter this collection.
        return differences;
    }

    public void setDifferences(List<DifferencesObject> differences) {
        this.differences = differences;
    }

    public void addDifference(DifferencesObject difference) {
        if (differences == null) {
            differences = new ArrayList<>();
        }
        differences.add(difference);
    }

    public Set<String> getLocal() {
        if (local == null) {
            return Collections.emptySet();
        }
        return local;
    }

    public Set<String> getRemote() {
        if (remote == null) {
            return Collections.emptySet();
        }
        return remote;
    }

    public void setLocal(Set<String> local) {
        this.local = local;
    }

    public void setRemote(Set<String> remote) {
        this.remote = remote;
    }

    public void setEqual(Set<String> equal) {
        this.equal = equal;
    }

    public void setLocalResults(boolean localResults) {
        this.localResults = localResults;
    }

    public void addLocal(String field) {
        // After setLocalResults(false), local-only names are dropped silently, including those
        // merged in by addAll; setLocal is not affected.
        if (!localResults) {
            return;
        }
        if (local == null) {
            local = new TreeSet<>();
        }
        local.add(field);
    }

    public void addRemote(String field) {
        if (remote == null) {
            remote = new TreeSet<>();
        }
        remote.add(field);
    }

    public Set<String> getEqual() {
        if (equal == null) {
            return Collections.emptySet();
        }
        return equal;
    }

    /**
     * Always copies differences and equal names from other, but remote- and local-only names only
     * when includeMissing is true. Nested difference objects are shared, not copied. Example: if
     * other has equal {a}, local {b} and remote {c}, includeMissing false adds only a. With true,
     * c is also added, and b is added only if localResults is true.
     */
    public void addAll(DifferenceCollection other, boolean includeMissing) {
        for (DifferencesObject diff : other.getDifferences()) {
            addDifference(diff);
        }

        for (String s : other.getEqual()) {
            addEqual(s);
        }

        if (includeMissing) {
            for (String s : other.getRemote()) {
                addRemote(s);
            }

            for (String s : other.getLocal()) {
                addLocal(s);
            }
        }
    }

    public void addEqual(String field) {
        if (equal == null) {
            equal = new TreeSet<>();
        }
        equal.add(field);
    }

    public DifferenceLevel getLevel() {
        if (this.level == null) {
            return DifferenceLevel.DEFAULT;
        }
        return level;
    }

    public void setLevel(DifferenceLevel level) {
        this.level = level;
    }
}

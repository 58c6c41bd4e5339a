/*
 * Records one compared value that differs between the local and the remote side, keyed by a
 * language key, with optional unit types and a severity level. Its object type is always Field.
 * Values are set only through the constructors, and only the level can change afterwards, through
 * withLevel.
 */
package com.dorviza.webcenter.migration.compare.data;

import com.dorviza.webcenter.enums.AttributeUnits;
import com.google.gson.annotations.SerializedName;

public class PrimitiveDifference<U> extends DifferencesObject {
    private final DifferenceObjectType type = DifferenceObjectType.Field;
    /**
     * Serialized under the JSON name lang_key, as in DifferenceCollection.
     */
    @SerializedName("lang_key")
    private String key;
    private AttributeUnits dataType;
    private AttributeUnits remoteDataType;
    private DifferenceLevel level;
    private U local;
    private U remote;

    /**
     * Leaves both unit types null, so getUnitType returns null.
     */
    public PrimitiveDifference(String key, U local, U remote) {
        this.key = key;
        this.local = local;
        this.remote = remote;
    }

    public PrimitiveDifference(String key, U local, U remote, AttributeUnits dataType) {
        this.key = key;
        this.local = local;
        this.remote = remote;
        this.dataType = dataType;
    }

    /**
     * The local and the remote value each with their own unit type; getUnitType is the local one.
     */
    public PrimitiveDifference(String key, U local, U remote, AttributeUnits dataType, AttributeUnits remoteDataType) {
        this(key, local, remote, dataType);
        this.remoteDataType = remoteDataType;
    }

    public DifferenceObjectType getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public U getLocal() {
        return local;
    }

    public U getRemote() {
        return remote;
    }

    /**
     * Sets the level on this same object and returns it, which allows chaining such as new
     * PrimitiveDifference<>(k, 1, 2).withLevel(l).
     */
    public PrimitiveDifference<U> withLevel(DifferenceLevel level) {
        this.level = level;
        return this;
    }

    public DifferenceLevel getLevel() {
        if (this.level == null) {
            return DifferenceLevel.DEFAULT;
        }
        return level;
    }

    public AttributeUnits getUnitType() {
        return dataType;
    }
}

package com.dorviza.webcenter.textcontent;

import java.io.Serializable;

/**
 * The compared value of one attribute or document reference property.
 */
public class DeltaAttribute implements Serializable {

    private static final long serialVersionUID = 2950186417623390871L;

    /**
     * Direction is from source to target, as in DeltaTextElement.Type.
     */
    public enum Type {
        ADDED, REMOVED, CHANGED, UNCHANGED;
    }

    private String name;
    private Type type;
    private String sourceValue;
    private String targetValue;

    public DeltaAttribute(String name, Type type, String sourceValue, String targetValue) {
        this.name = name;
        this.type = type;
        this.sourceValue = sourceValue;
        this.targetValue = targetValue;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        return type;
    }

    public String getSourceValue() {
        return sourceValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

}

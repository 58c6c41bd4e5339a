package com.dorviza.webcenter.search.model.conditionalformatting;

import com.dorviza.webcenter.search.model.dataentries.SearchDataEntryGenerator;

import java.io.ObjectStreamException;
import java.io.Serializable;

/**
 * The kind of conditional formatting rule a field supports: a main type that picks the
 * condition, and a sub type that tells how the field's values are read (split by pipe, user
 * assignees, HTML) or, for numbers, which unit they are in. Fields only compare with fields of
 * the same main and sub type.
 */
public final class ConditionType implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final ConditionType UNKNOWN = new ConditionType("unknown", "unknown", null);
    public static final ConditionType TEXT = new ConditionType("text", "text", TextCondition.generator);
    public static final ConditionType TEXT_USER = new ConditionType("text", "user", TextCondition.generator);
    public static final ConditionType TEXT_SPLITBYPIPE = new ConditionType("text", "splitbypipe", TextCondition.generator);
    public static final ConditionType HTML = new ConditionType("text", "html", TextCondition.generator);
    public static final ConditionType ENUM = new ConditionType("enum", "enum", EnumCondition.generator);
    public static final ConditionType ENUM_SPLITBYPIPE = new ConditionType("enum", "splitbypipe", EnumCondition.generator);
    public static final ConditionType DATE = new ConditionType("date", "date", DateCondition.generator);
    public static final ConditionType FLOAT = new ConditionType("float", "float", FloatCondition.generator);
    public static final ConditionType INTEGER = new ConditionType("integer", "integer", IntegerCondition.generator);

    private static final ConditionType[] KNOWN = { UNKNOWN, TEXT, TEXT_USER, TEXT_SPLITBYPIPE, HTML, ENUM,
            ENUM_SPLITBYPIPE, DATE, FLOAT, INTEGER };

    private final String mainType;
    private final String subType;
    private final transient SearchDataEntryGenerator<Condition> generator;

    private ConditionType(String mainType, String subType, SearchDataEntryGenerator<Condition> generator) {
        this.mainType = mainType;
        this.subType = subType;
        this.generator = generator;
    }

    public String getMainType() {
        return mainType;
    }

    public String getSubType() {
        return subType;
    }

    /** A new, empty condition of this type on the given field, or null for UNKNOWN. */
    public Condition makeCondition(String fieldId) {
        return generator == null ? null : generator.make(fieldId);
    }

    /**
     * The known type with this main and sub type. A sub type that no known type has, such as the
     * unit of a float field, gives a type of its own that makes the conditions of its main type.
     * An unknown main type gives null.
     */
    public static ConditionType fromTypes(String mainType, String subType) {
        ConditionType sameMainType = null;
        for (ConditionType type : KNOWN) {
            if (type.mainType.equalsIgnoreCase(mainType)) {
                if (type.subType.equalsIgnoreCase(subType)) {
                    return type;
                }
                if (sameMainType == null) {
                    sameMainType = type;
                }
            }
        }
        if (sameMainType == null || subType == null) {
            return null;
        }
        return new ConditionType(sameMainType.mainType, subType, sameMainType.generator);
    }

    private Object readResolve() throws ObjectStreamException {
        return fromTypes(mainType, subType);
    }

    @Override
    public String toString() {
        return mainType + "_" + subType;
    }
}

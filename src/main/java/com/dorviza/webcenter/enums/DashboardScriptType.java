package com.dorviza.webcenter.enums;

/**
 * The kinds of dashboard scripts; the type name is what Dashboard_Scripts.Type and the dashboard
 * configuration store.
 */
public enum DashboardScriptType {
    VALIDATION("validation", "Validation"),
    BEFOREVALIDATION("beforevalidation", "Before Validation"),
    VISIBILITY("visibility", "Visibility"),
    UNKNOWN("unknown", "Unknown");

    private final String typeName;
    private final String displayName;

    DashboardScriptType(String typeName, String displayName) {
        this.typeName = typeName;
        this.displayName = displayName;
    }

    /** The type's name as the history shows it. */
    public String getDisplayName() {
        return displayName;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * The type with the given type name (case ignored); UNKNOWN for null or any other text.
     */
    public static DashboardScriptType fromString(String typeName) {
        for (DashboardScriptType type : values()) {
            if (type.typeName.equalsIgnoreCase(typeName))
                return type;
        }
        return UNKNOWN;
    }
}

/*
 * Names the dashboard contexts, each with a lowercase key for lookup and a display label. It
 * splits them into entity-specific ones (project, document, task) and generic ones (none, my
 * work), and each constant falls in exactly one of the two groups.
 */
package com.dorviza.webcenter.enums;

public enum DashboardContext {
    DOCUMENT("document"),
    PROJECT("project"),
    NONE("none"),
    TASK("task"),
    MYWORK("mywork");

    private String contextName;

    DashboardContext(String contextName) {
        this.contextName = contextName;
    }

    public String getContextName() {
        return contextName;
    }

    /** The context's name as the history shows it. */
    public String getDisplayName() {
        return switch (this) {
            case DOCUMENT -> "Document";
            case PROJECT -> "Project";
            case NONE -> "None";
            case TASK -> "Task";
            case MYWORK -> "My Work";
        };
    }

    /**
     * The context with the given context name (case ignored); null when there is none.
     */
    public static DashboardContext fromString(String contextName) {
        for (DashboardContext context : values()) {
            if (context.contextName.equalsIgnoreCase(contextName))
                return context;
        }
        // Null is also returned for a null name, since equalsIgnoreCase(null) is false for every
        // constant.
        return null;
    }

    /**
     * A null context is neither entity-specific nor generic.
     */
    public static boolean isEntitySpecific(DashboardContext context) {
        return context == PROJECT ||
                context == DOCUMENT ||
                context == TASK;
    }


    public static boolean isGeneric(DashboardContext context) {
        return context == NONE || context == MYWORK;
    }
}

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

    /**
     * Together with isGeneric this covers every constant exactly once. A null context is false for
     * both.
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

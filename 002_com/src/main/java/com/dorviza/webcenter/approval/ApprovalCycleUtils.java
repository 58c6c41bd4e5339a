package com.dorviza.webcenter.approval;

public interface ApprovalCycleUtils {
    /**
     * Clients look up the bean under this string, so it must match the binding.
     */
    public static final String JNDI_NAME = "webcenter/ejb/ApprovalCycleUtils";

    /**
     * Checks if an approval cycle is ongoing.
     *
     * @param projectName The project name
     * @param documentName The document name
     * @return True if the approval cycle is ongoing
     */
    public boolean isApprovalCycleOngoing(String projectName, String documentName);
}

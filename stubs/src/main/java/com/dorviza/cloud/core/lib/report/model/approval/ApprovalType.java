package com.dorviza.cloud.core.lib.report.model.approval;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. How an approver takes part in a stage. */
public enum ApprovalType {
    user, all_of_group, one_of_group, all_of_role, one_of_role, all_of_role_one_per_group
}

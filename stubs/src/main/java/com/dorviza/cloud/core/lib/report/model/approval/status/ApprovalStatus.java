package com.dorviza.cloud.core.lib.report.model.approval.status;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Status of an approval, a stage or an approver. */
public enum ApprovalStatus {
    NOT_DEFINED, NOT_STARTED, PENDING, APPROVED, APPROVED_WITH_CONDITION, FORCE_APPROVED,
    FORCE_APPROVED_WITH_CONDITION, REJECTED, FORCE_REJECTED
}

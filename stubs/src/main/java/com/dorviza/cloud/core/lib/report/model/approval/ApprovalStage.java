package com.dorviza.cloud.core.lib.report.model.approval;

import com.dorviza.cloud.core.lib.report.model.approval.status.ApprovalStatus;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. One stage of the approval table. */
public class ApprovalStage {
    public final String name;
    public final ApprovalStatus status;
    public final List<Approver> approvers;

    public ApprovalStage(String name, ApprovalStatus status, List<Approver> approvers) {
        this.name = name;
        this.status = status;
        this.approvers = approvers;
    }
}

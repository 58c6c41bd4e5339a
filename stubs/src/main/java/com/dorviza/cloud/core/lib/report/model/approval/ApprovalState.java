package com.dorviza.cloud.core.lib.report.model.approval;

import com.dorviza.cloud.core.lib.report.model.approval.status.ApprovalStatus;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. Approval status of one version with its stages. */
public class ApprovalState {
    public final ApprovalStatus status;
    public final int version;
    public final List<ApprovalStage> stages;
    public final String comment;

    public ApprovalState(ApprovalStatus status, int version, List<ApprovalStage> stages, String comment) {
        this.status = status;
        this.version = version;
        this.stages = stages;
        this.comment = comment;
    }
}

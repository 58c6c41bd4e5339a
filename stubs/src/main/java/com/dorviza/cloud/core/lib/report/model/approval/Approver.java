package com.dorviza.cloud.core.lib.report.model.approval;

import com.dorviza.cloud.core.lib.report.model.approval.status.ApprovalStatus;

import java.util.List;

/** Stand-in for the outside report-rendering library (not served by any registry): a plain data holder written from its callers in reports.proofreport. One approver row of the approval table. */
public class Approver {
    public final String groupId;
    public final String groupName;
    public final ApprovalType type;
    public final String userName;
    public final String roleName;
    public final ApprovalStatus status;
    public final Long approvedTime;
    public final List<String> comments;
    public final Integer inheritedApprovalVersion;

    public Approver(String groupId, String groupName, ApprovalType type, String userName, String roleName,
            ApprovalStatus status, Long approvedTime, List<String> comments, Integer inheritedApprovalVersion) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.type = type;
        this.userName = userName;
        this.roleName = roleName;
        this.status = status;
        this.approvedTime = approvedTime;
        this.comments = comments;
        this.inheritedApprovalVersion = inheritedApprovalVersion;
    }
}

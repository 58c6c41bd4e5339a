/*
 * A serializable record of one user's approval decision on a document version, holding the
 * document, version, project, user and group IDs, the status ID, comment, rejection reasons,
 * annotation file and the original approver. Setters store the value and raise the inherited
 * _Modified flag, and the static check classifies a status ID without needing an instance.
 */
package com.dorviza.webcenter.src.root;


/**
 * A submitted approval status of a user on a document version.
 */
public class ApprovalStatus extends BaseObject {

    private static final long serialVersionUID = 1L;

    /** Whether the status id is an approval: approved or force approved, with or without comments. */
    public static boolean isApprovedAppStatus(String approvalStatusID) {
        // Calling equals on the literals makes a null ID return false instead of throwing, and any
        // ID outside these four, including an empty one, gives false.
        return "00001_0000000003".equals(approvalStatusID) || "00001_0000000005".equals(approvalStatusID)
                || "00001_0000000006".equals(approvalStatusID) || "00001_0000000007".equals(approvalStatusID);
    }

    /**
     * Every string field starts as an empty string, so getters return "" rather than null until
     * something assigns a value.
     */
    protected String _AnnotationFile = "";
    protected String _ApprovalComment = "";
    protected String _ApprovalStatus = "";
    protected String _DocID = "";
    protected String _GroupID = "";
    protected String _ProjectID = "";
    protected String _ReasonsForRejection = "";
    /**
     * No setter exists for this field, so it stays empty unless a subclass or same-package code
     * assigns it directly.
     */
    protected String _ReasonsForRejectionUserFriendly = "";
    protected String _UserID = "";
    protected String _VersionID = "";

    public String getAnnotationFile() {
        return _AnnotationFile;
    }
    public void setAnnotationFile(String value) {
        // Each setter here assigns without comparing, so passing the current value or null still
        // marks the object modified.
        _AnnotationFile = value;
        _Modified = true;
    }
    public String getApprovalComment() {
        return _ApprovalComment;
    }
    public void setApprovalComment(String value) {
        _ApprovalComment = value;
        _Modified = true;
    }
    public String getApprovalStatus() {
        return _ApprovalStatus;
    }
    public void setApprovalStatus(String value) {
        _ApprovalStatus = value;
        _Modified = true;
    }
    public String getDocID() {
        return _DocID;
    }
    public void setDocID(String value) {
        _DocID = value;
        _Modified = true;
    }
    public String getGroupID() {
        return _GroupID;
    }
    public void setGroupID(String value) {
        _GroupID = value;
        _Modified = true;
    }
    public String getProjectID() {
        return _ProjectID;
    }
    public void setProjectID(String value) {
        _ProjectID = value;
        _Modified = true;
    }
    public String getReasonsForRejection() {
        return _ReasonsForRejection;
    }
    public void setReasonsForRejection(String value) {
        _ReasonsForRejection = value;
        _Modified = true;
    }
    public String getReasonsForRejectionUserFriendly() {
        return _ReasonsForRejectionUserFriendly;
    }
    public String getUserID() {
        return _UserID;
    }
    public void setUserID(String value) {
        _UserID = value;
        _Modified = true;
    }
    public String getVersionID() {
        return _VersionID;
    }
    public void setVersionID(String value) {
        _VersionID = value;
        _Modified = true;
    }

    protected String _OriginalApproverID = "";
    protected boolean _OriginalApproverUserOrGroup = false;

    public String getOriginalApproverID() {
        return _OriginalApproverID;
    }

    public boolean isOriginalApproverUserOrGroup() {
        return _OriginalApproverUserOrGroup;
    }

    /**
     * The approver ID and its user-or-group flag have no separate setters, so they can only change
     * together through this call.
     */
    public void setOriginalApproverID(String approverID, boolean userOrGroup) {
        _OriginalApproverID = approverID;
        _OriginalApproverUserOrGroup = userOrGroup;
        _Modified = true;
    }
}

/*
 * Holds one submitted approval: the document, version and page it applies to, the user or group
 * and stage behind it, its status, comment and reasons for rejection, and the identity it was
 * given under. Setters mark the object modified. submittedApprovalMatchesApprover checks that
 * identity and the user or group against a stage approver. parseAndGetReasonsForRejection splits
 * the stored reason text into pairs, which sortReasonsAlphabetically can order.
 */
package com.dorviza.webcenter.src.root;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * An approval submitted by a user on a page (or all pages) of a document version.
 */
public class PageListUserApproval extends BaseObject {

    private static final long serialVersionUID = 1L;

    /**
     * Has a getter but no setter here, so it keeps its default unless the protected field is
     * assigned directly.
     */
    protected boolean _ActionOnBehalfOfGroup = false;
    protected String _ApprovalComment = "";
    protected String _ApprovalRowID = "";
    protected String _ApprovalStatus = "";
    protected String _CopiedFrom = null; // null unless copied from an earlier version's approval (the status view reads null)
    protected int _CopiedFromVersion = 0;
    protected String _DelegateID = "";
    protected String _DocID = "";
    protected String _DocVersionID = "";
    protected String _ForwardedApprovalID = "";
    protected String _GroupID = "";
    protected String _PageName = "";
    protected String _ProjectID = "";
    protected String _ReasonsForRejection = "";
    protected boolean _SignedApproval = false;
    protected int _StageCounter = 0;
    protected String _StageID = "";
    protected String _StageName = "";
    /**
     * Null until a submission date is set, so readers of getSubmittedDate must allow for null.
     */
    protected Timestamp _SubmittedDate = null;
    protected String _UserID = "";
    protected int _VersionPageIndex = 0;

    public boolean isActionOnBehalfOfGroup() {
        return _ActionOnBehalfOfGroup;
    }
    public String getApprovalComment() {
        return _ApprovalComment;
    }
    public void setApprovalComment(String value) {
        _ApprovalComment = value;
        _Modified = true;
    }
    public void setApprovalRowID(String value) {
        _ApprovalRowID = value;
        _Modified = true;
    }
    public String getApprovalStatus() {
        return _ApprovalStatus;
    }
    public void setApprovalStatus(String value) {
        _ApprovalStatus = value;
        _Modified = true;
    }
    public String getCopiedFrom() {
        return _CopiedFrom;
    }
    public void setCopiedFrom(String value) {
        _CopiedFrom = value;
        _Modified = true;
    }
    public int getCopiedFromVersion() {
        return _CopiedFromVersion;
    }
    public void setCopiedFromVersion(int value) {
        _CopiedFromVersion = value;
        _Modified = true;
    }
    public String getDelegateID() {
        return _DelegateID;
    }
    public void setDelegateID(String value) {
        _DelegateID = value;
        _Modified = true;
    }
    public String getDocID() {
        return _DocID;
    }
    public void setDocID(String value) {
        _DocID = value;
        _Modified = true;
    }
    public String getDocVersionID() {
        return _DocVersionID;
    }
    public void setDocVersionID(String value) {
        _DocVersionID = value;
        _Modified = true;
    }
    public String getForwardedApprovalID() {
        return _ForwardedApprovalID;
    }
    public void setForwardedApprovalID(String value) {
        _ForwardedApprovalID = value;
        _Modified = true;
    }
    public String getGroupID() {
        return _GroupID;
    }
    public void setGroupID(String value) {
        _GroupID = value;
        _Modified = true;
    }
    public String getPageName() {
        return _PageName;
    }
    public void setPageName(String value) {
        _PageName = value;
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
    public boolean getSignedApproval() {
        return _SignedApproval;
    }
    public void setSignedApproval(boolean value) {
        _SignedApproval = value;
        _Modified = true;
    }
    public int getStageCounter() {
        return _StageCounter;
    }
    public void setStageCounter(int value) {
        _StageCounter = value;
        _Modified = true;
    }
    public String getStageID() {
        return _StageID;
    }
    public void setStageID(String value) {
        _StageID = value;
        _Modified = true;
    }
    public String getStageName() {
        return _StageName;
    }
    public void setStageName(String value) {
        _StageName = value;
        _Modified = true;
    }
    public Timestamp getSubmittedDate() {
        return _SubmittedDate;
    }
    public void setSubmittedDate(Timestamp value) {
        _SubmittedDate = value;
        _Modified = true;
    }
    public String getUserID() {
        return _UserID;
    }
    public void setUserID(String value) {
        _UserID = value;
        _Modified = true;
    }
    public int getVersionPageIndex() {
        return _VersionPageIndex;
    }
    public void setVersionPageIndex(int value) {
        _VersionPageIndex = value;
        _Modified = true;
    }

    public static final String APPROVE_ALL_PAGES = "all";

    /**
     * These fields are set together by setApprovalIdentity and compared in
     * submittedApprovalMatchesApprover; a null _GroupIDToCompare means the approval's own group is
     * used instead.
     */
    protected String _ApprovalIdentity = "";
    protected String _ApprovalIdentityGroup = "";
    protected String _GroupIDToCompare = null;

    public void setApprovalIdentity(String identity, String identityGroup) {
        // Passing null as the group to compare makes getGroupIDToCompare fall back to _GroupID.
        setApprovalIdentity(identity, identityGroup, null);
    }

    public void setApprovalIdentity(String identity, String identityGroup, String groupIDToCompare) {
        _ApprovalIdentity = identity;
        _ApprovalIdentityGroup = identityGroup;
        // Each call replaces all three values, so a later two-argument call also clears an earlier
        // group to compare.
        _GroupIDToCompare = groupIDToCompare;
        _Modified = true;
    }

    public String getApprovalIdentity() {
        return _ApprovalIdentity;
    }

    public String getApprovalIdentityGroup() {
        return _ApprovalIdentityGroup;
    }

    /** The group to compare approvers with: the one given with the identity, else the group of the approval. */
    public String getGroupIDToCompare() {
        // Only null falls back: with _GroupIDToCompare null and _GroupID g1 this returns g1, while
        // any non-null value given with the identity is returned as is.
        return _GroupIDToCompare != null ? _GroupIDToCompare : _GroupID;
    }

    /**
     * Whether this submitted approval was given by (or for) the given stage approver: the same
     * original approver it was expanded from, and the same user (for a forwarded approver the
     * user the approval was forwarded to), or group for a group approver.
     */
    public boolean submittedApprovalMatchesApprover(ComplexStageApprover approver) {
        // Both the original approval and its group must match before the user or group is looked
        // at; either mismatch returns false at once.
        if (!approver.equalsOriginalApproval(_ApprovalIdentity) || !approver.equalsOriginalApprovalGroup(_ApprovalIdentityGroup))
            return false;
        // For a forwarded user approver, isUserForwardedApprover decides on _UserID; for a plain
        // user approver the user IDs must be equal; for any other type the approver's group is
        // compared with getGroupIDToCompare. Objects.equals treats two nulls as equal.
        return approver.approverType() == ComplexStageApprover.USER
                ? approver.isForwardedApproval() ? approver.isUserForwardedApprover(_UserID) : java.util.Objects.equals(approver.approverUserID(), _UserID)
                : java.util.Objects.equals(approver.approverGroupID(), getGroupIDToCompare());
    }

    /**
     * The reasons for rejection as (reason, category) pairs. The stored text holds the reasons
     * separated by "|", each as "reason@ category" or the reason alone (no category).
     */
    public List<com.dorviza.webcenter.shared.util.Pair<String, String>> parseAndGetReasonsForRejection() {
        List<com.dorviza.webcenter.shared.util.Pair<String, String>> reasons = new ArrayList<>();
        // Null or empty text gives an empty list, not null.
        if (_ReasonsForRejection != null && !_ReasonsForRejection.isEmpty()) {
            // The bar is escaped because split takes a regex. split drops trailing empty entries
            // but keeps an inner one: a||b gives a, then an empty reason, then b.
            for (String entry : _ReasonsForRejection.split("\\|")) {
                // Only the first @ splits: r@c@d gives reason r and category c@d, and x@ gives
                // reason x with an empty category. An entry without @ gets a null category.
                int at = entry.indexOf('@');
                if (at < 0)
                    reasons.add(new com.dorviza.webcenter.shared.util.Pair<>(entry.trim(), null));
                else
                    reasons.add(new com.dorviza.webcenter.shared.util.Pair<>(entry.substring(0, at).trim(), entry.substring(at + 1).trim()));
            }
        }
        return reasons;
    }

    /** Sorts reasons (code, text pairs) by their text, ignoring case. */
    public static void sortReasonsAlphabetically(List<com.dorviza.webcenter.shared.util.Pair<String, String>> reasons) {
        // Sorts the list in place by each pair's right element, so the list must be modifiable; a
        // null right element sorts as the text null, between entries such as m and o.
        reasons.sort(Comparator.comparing(p -> String.valueOf(p.getRight()), String.CASE_INSENSITIVE_ORDER));
    }
}

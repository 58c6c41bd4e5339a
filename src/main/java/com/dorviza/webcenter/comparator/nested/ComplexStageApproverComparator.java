/*
 * Detects property-by-property differences between two complex stage approvers and builds a string
 * key that identifies one approver. The default compare method checks twelve properties in a fixed
 * order and calls the matching abstract handler for each property that differs, so implementers
 * only supply the handlers. getComparisonKey first checks whether a forwarded approval exists and
 * then looks at the original approver type. It hands off to small static helpers, each of which
 * formats one kind of key.
 */
package com.dorviza.webcenter.comparator.nested;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.comparator.ConfigurationComparator;
import com.dorviza.webcenter.src.root.ComplexStageApprover;

import java.util.Objects;

/**
 *
 * Compares a {@link ComplexStageApprover}.
 *
 */
public interface ComplexStageApproverComparator extends ConfigurationComparator<ComplexStageApprover> {

    /**
     * Every check runs whatever the earlier checks found, so one pair can trigger several
     * handlers, always in the order written here. Both arguments are dereferenced directly, so
     * neither may be null.
     */
    @Override
    default void compare(final ComplexStageApprover obj1, final ComplexStageApprover obj2) {
        if(!StringUtils.valueEquals(obj1.approvalStageID(), obj2.approvalStageID()))
            handleApprovalStageDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.approverUserID(), obj2.approverUserID()))
            handleApprovalUserDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.approverGroupID(), obj2.approverGroupID()))
            handleApprovalGroupDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.originalApproverID(), obj2.originalApproverID()))
            handleOriginalApproverDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.originalApproverGroupID(), obj2.originalApproverGroupID()))
            handleOriginalApproverGroupDifference(obj1, obj2);
        if(obj1.originalApproverType() != obj2.originalApproverType())
            handleOriginalApproverTypeDifference(obj1, obj2);
        if(obj1.isActive() != obj2.isActive())
            handleApproverActiveDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.getForwardedByDelegateID(), obj2.getForwardedByDelegateID()))
            handleForwardByDelegateDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.getOriginalForwardActionID(), obj2.getOriginalForwardActionID()))
            handleOringinalForwardActionDifference(obj1, obj2);
        if(!StringUtils.valueEquals(obj1.getForwardComment(), obj2.getForwardComment()))
            handleForwardCommentDifference(obj1, obj2);
        // The active-until values are compared with Objects.equals, so two nulls count as equal
        // and a null against a non-null counts as a difference.
        if(!Objects.equals(obj1.getForwardedActiveUntil(), obj2.getForwardedActiveUntil()))
            handleForwardActiveUntilDifference(obj1, obj2);
        if(obj1.isForwardExpired() != obj2.isForwardExpired())
            handleForwardExpiredDifference(obj1, obj2);
    }

    /**
     * Each handler receives both approvers as they were passed to compare, and compare calls it
     * only when its property differs.
     */
    void handleApprovalStageDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleApprovalUserDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleApprovalGroupDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleOriginalApproverDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleOriginalApproverGroupDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleOriginalApproverTypeDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleApproverActiveDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleForwardByDelegateDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleOringinalForwardActionDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleForwardCommentDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleForwardActiveUntilDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    void handleForwardExpiredDifference(ComplexStageApprover obj1, ComplexStageApprover obj2);

    /**
     * Compute map key for a complex stage approver.
     *
     * @param appr  the approver
     * @return map key
     */
    static String getComparisonKey(final ComplexStageApprover appr) {
        // A forwarded approval takes precedence over the switch below, and then only approverType
        // matters: 0 selects the forwarded user key and any other value the group/role key. The
        // else belongs to the inner if, so the switch is reached only when there is no forwarded
        // approval.
        if(hasForwardedApproval(appr))
            if(appr.approverType() == 0)
                return forwardedUserKey(appr);
            else
                return forwardedGroupRoleKey(appr);
        // Without forwarding, original approver types 1, 2 and 3 each have their own helper. Any
        // other value falls back to a plain user key, for example user ID u7 gives "User: u7".
        switch (appr.originalApproverType()) {
            case 1:
                return oneOfGroupKey(appr);
            case 2:
                return allOfGroupKey(appr);
            case 3:
                return oneOfRoleKey(appr);
            default: return String.format("User: %s", appr.approverUserID());
        }
    }


    static boolean hasForwardedApproval(final ComplexStageApprover appr) {
        return appr.getForwardedApproval() != null;
    }

    /**
     * For example, approver user u1 forwarded to u2 gives "User: u1 forwarded to User: u2".
     */
    static String forwardedUserKey(final ComplexStageApprover appr) {
        return String.format("User: %s forwarded to User: %s", appr.approverUserID(), appr.getForwardedApproval().getForwardTo());
    }

    /**
     * Uses the forwarding user instead of the approver user, plus the approver group. For example,
     * forwarder u3 in group G forwarded to u4 gives "User:u3 of G forwarded to User: u4".
     */
    static String forwardedGroupRoleKey(final ComplexStageApprover appr) {
        return String.format(
                "User:%s of %s forwarded to User: %s",
                appr.getForwardedApproval().getForwardBy(),
                appr.approverGroupID(),
                appr.getForwardedApproval().getForwardTo()
        );
    }

    /**
     * An approverType of 0 yields a user key that also carries the original approver ID. Otherwise
     * the original approver ID is appended only when it differs from the group. For example, group
     * G1 with original A gives "G1, A", while group G1 with original G1 gives just "G1".
     */
    static String oneOfGroupKey(final ComplexStageApprover appr) {
        if ((appr.approverType() == 0))
            return String.format("User: %s, %s", appr.approverUserID(), appr.originalApproverID());
        if (!StringUtils.valueEquals(appr.originalApproverID(), appr.approverGroupID()))
            return String.format("%s, %s", appr.approverGroupID(), appr.originalApproverID());
        return String.format("%s", appr.approverGroupID());
    }

    /**
     * A present approver group ID wins outright. Otherwise the original group appears only when it
     * is present and differs from the original approver ID. For example, user u, original group G
     * and original approver A give "User: u, G, A", and without a usable group the key is "User:
     * u, A".
     */
    static String allOfGroupKey(final ComplexStageApprover appr) {
        if (StringUtils.checkForValue(appr.approverGroupID()))
            return String.format("%s", appr.approverGroupID());
        if (StringUtils.checkForValue(appr.originalApproverGroupID()) && !StringUtils.valueEquals(appr.originalApproverID(), appr.originalApproverGroupID()))
            return String.format("User: %s, %s, %s", appr.approverUserID(), appr.originalApproverGroupID(), appr.originalApproverID());
        return String.format("User: %s, %s", appr.approverUserID(), appr.originalApproverID());
    }

    /**
     * The key is the original approver ID alone, with no user or group part.
     */
    static String oneOfRoleKey(final ComplexStageApprover appr) {
        return String.format("%s", appr.originalApproverID());
    }
}

package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.eventbus.event.Optional;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.util.AppContext;

/**
 * Abstract approval setup event that holds a rule change as the previous rule, the new rule and
 * their computed difference. Only the new rule and the difference are Mandatory, so EBEvent's
 * one-time check rejects the event when either is null, while the previous rule may be absent.
 */
public abstract class ApprovalSetupChangedEvent extends ApprovalSetupEvent {

    private static final long serialVersionUID = 1L;
    /**
     * May be null. EBEvent's null check does not look at this field.
     */
    @Optional
    private ComplexApprovalRule oldRule;
    @Mandatory
    private ComplexApprovalRule newRule;
    @Mandatory
    private ApprovalRuleDiff approvalRuleDifference;


    public ApprovalSetupChangedEvent(AppContext context, Operator operator,
                                     String projectID, String eventID, ComplexApprovalRule oldRule, ComplexApprovalRule newRule, ApprovalRuleDiff approvalRuleDifference) {
        super(context, operator, projectID, eventID);
        this.oldRule = oldRule;
        this.newRule = newRule;
        this.approvalRuleDifference = approvalRuleDifference;

    }

    public ComplexApprovalRule getOldRule() {
        return oldRule;
    }

    public ComplexApprovalRule getNewRule() {
        return newRule;
    }

    public ApprovalRuleDiff getApprovalRuleDifference() {
        return approvalRuleDifference;
    }

    /**
     * Reads from newRule and throws NullPointerException if it is null. The Mandatory check
     * ensures it is set only for events that have passed validation.
     */
    @Override
    public String getDocVersionId() {
        return newRule.docVersionID();
    }
}

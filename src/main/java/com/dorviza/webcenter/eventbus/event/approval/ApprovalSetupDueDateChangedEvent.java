package com.dorviza.webcenter.eventbus.event.approval;

import com.dorviza.webcenter.eventbus.event.Mandatory;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.util.AppContext;

import java.util.List;

/**
 * Abstract approval setup event that holds the rule and its stages whose due dates changed. Both
 * fields share the Approval group, so at least one of them must be non-null.
 */
public abstract class ApprovalSetupDueDateChangedEvent extends ApprovalSetupEvent {

    private static final long serialVersionUID = 1L;

    /**
     * Example: rule null with a stage list given passes. An empty list also counts as set, since
     * only null is checked. Both null throws WebCenterRemoteException, naming both fields.
     */
    @Mandatory(groupName = "Approval")
    private ComplexApprovalRule cAppRule;

    @Mandatory(groupName = "Approval")
    private List<ComplexApprovalStage> cAppStages;

    public ApprovalSetupDueDateChangedEvent(AppContext context, Operator operator,
                                            String projectId, String eventId, ComplexApprovalRule cAppRule, List<ComplexApprovalStage> cAppStages) {
        super(context, operator, projectId, eventId);
        this.cAppRule = cAppRule;
        this.cAppStages = cAppStages;
    }

    public ComplexApprovalRule getcAppRule() {
        return cAppRule;
    }

    public List<ComplexApprovalStage> getcAppStages() {
        return cAppStages;
    }
}

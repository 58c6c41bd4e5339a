/*
 * Trigger data for a project status change; it only fixes the type to ProjectStatus.
 */
package com.dorviza.webcenter.ruleengine.rule;

public class ProjectStatusTriggerData extends RuleTriggerData {

    private static final long serialVersionUID = 1L;

    public ProjectStatusTriggerData() {
        super(TriggerStrings.PROJECT_STATUS_TYPE.getValue());
    }

}

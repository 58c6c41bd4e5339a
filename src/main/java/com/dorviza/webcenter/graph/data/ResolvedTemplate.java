/*
 * A Template that also carries the objects resolved for it: workflow connection, approval rule,
 * template configuration setup, statuses, notification events, project creation role setups and
 * wrapped rules. It has the same shape as ResolvedProject. The overridden ID setters assign the
 * inherited fields directly, and addCharacteristic and setDocumentList fill the inherited lists.
 * Getters returning Optional mark data that may not have been resolved. getProjectStatuses,
 * getRulesList and getProjectCreationRoleSetup instead return their field as stored, so statuses
 * and rules can be null.
 */
package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.ruleengine.RuleWrapper;
import com.dorviza.webcenter.projectworkflow.ProjectWorkflow;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.TemplateConfigSetup;
import com.dorviza.webcenter.src.root.ProjectCharacteristic;
import com.dorviza.webcenter.src.root.ProjectCreationRolesSetup;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.dorviza.webcenter.src.root.ProjectWcEvent;
import com.dorviza.webcenter.src.root.Template;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

public class ResolvedTemplate extends Template {

    private static final long serialVersionUID = 1L;
    private ProjectWorkflow workflowConnection;
    private ComplexApprovalRule approvalRule;
    private TemplateConfigSetup templateConfiguration;

    /** Written to the graph JSON under "statuses", which ResolvedObjectMapAdapter reads back. */
    private Collection<ProjectStatusesList> statuses;
    private List<ProjectWcEvent> projectWcEventsList;
    /**
     * Starts as an empty list, so its getter returns non-null unless the setter is given null.
     */
    private List<ProjectCreationRolesSetup> projectCreationRoleSetup = new ArrayList<>();
    /**
     * Stays null until setRulesList is called.
     */
    private List<RuleWrapper> rulesList;

    /**
     * Each ID setter below only stores the value in the inherited field.
     */
    @Override
    public void setCreatorID(String value) {
        this._creatorID = value;
    }

    @Override
    public void setDelegateID(String value) {
        this._delegateID = value;
    }

    @Override
    public void setSalespersonID(String value) {
        this._SalespersonID = value;
    }

    @Override
    public void setSrcProjectID(String value) {
        this._srcProjectID = value;
    }

    @Override
    public void setSrcTemplateID(String value) {
        this._srcTemplateID = value;
    }

    @Override
    public void setTemplateConfigID(String value) {
        this._templateConfigID = value;
    }

    @Override
    public void setStatusID(String value) {
        this._StatusID = value;
    }

    @Override
    public void setCategoryID(String value) {
        this._CategoryID = value;
    }

    @Override
    public void setDueDateAttributeID(String value) {
        this._DueDateAttributeID = value;
    }

    @Override
    public void setCustomerID(String value) {
        this._CustID = value;
    }

    @Override
    public void setLocationID(String value) {
        this._LocationID = value;
    }

    /**
     * Creates the list on first use, so a template built without characteristics can still take
     * them. Calls append in order and keep duplicates.
     */
    public void addCharacteristic(ProjectCharacteristic pc) {
        if (this._CharacteristicList == null) {
            this._CharacteristicList = new ArrayList<>();
        }
        this._CharacteristicList.add(pc);
    }

    // Always reports the template configuration as modified
    @Override
    public boolean getTemplateConfigIDModified() {
        return true;
    }

    /**
     * Stores the given Vector itself, so later changes to it show through the template.
     */
    public void setDocumentList(Vector<ProjectDoc> value) {
        this._DocumentList = value;
    }

    /**
     * Returns null when setProjectStatuses was never called, unlike the Optional getters below.
     */
    public Collection<ProjectStatusesList> getProjectStatuses() {
        return statuses;
    }

    public void setProjectStatuses(Collection<ProjectStatusesList> value) {
        this.statuses = value;
    }

    /** Empty when the project's notifications were not resolved. */
    public Optional<List<ProjectWcEvent>> getProjectWcEventsList() {
        return Optional.ofNullable(projectWcEventsList);
    }

    public void setProjectWcEventsList(List<ProjectWcEvent> value) {
        this.projectWcEventsList = value;
    }

    /**
     * Can return null, so callers must check before iterating.
     */
    public List<RuleWrapper> getRulesList() {
        return rulesList;
    }

    public void setRulesList(List<RuleWrapper> value) {
        this.rulesList = value;
    }

    public List<ProjectCreationRolesSetup> getProjectCreationRoleSetup() {
        return projectCreationRoleSetup;
    }

    public void setProjectCreationRoleSetup(List<ProjectCreationRolesSetup> value) {
        this.projectCreationRoleSetup = value;
    }

    /** Empty when the project's workflow connection was not resolved. */
    public Optional<ProjectWorkflow> getWorkflowConnection() {
        return Optional.ofNullable(workflowConnection);
    }

    /**
     * Passing null makes getWorkflowConnection return empty.
     */
    public void setWorkflowConnection(ProjectWorkflow value) {
        this.workflowConnection = value;
    }

    /** Empty when the project has no approval rule, or it was not resolved. */
    public Optional<ComplexApprovalRule> getApprovalRule() {
        return Optional.ofNullable(approvalRule);
    }

    /**
     * Passing null makes getApprovalRule return empty.
     */
    public void setApprovalRule(ComplexApprovalRule value) {
        this.approvalRule = value;
    }

    /** Empty when the template has no configuration setup, or it was not resolved. */
    public Optional<TemplateConfigSetup> getTemplateConfiguration() {
        return Optional.ofNullable(templateConfiguration);
    }

    /**
     * Passing null makes getTemplateConfiguration return empty again.
     */
    public void setTemplateConfiguration(TemplateConfigSetup value) {
        this.templateConfiguration = value;
    }
}

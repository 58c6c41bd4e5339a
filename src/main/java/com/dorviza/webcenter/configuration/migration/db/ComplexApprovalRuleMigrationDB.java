/*
 * Builds approval-rule data for migration. getAttributeTimestampValueFromSource maps target
 * project, template and attribute IDs back to their source objects through DependencyImporter and
 * turns a date attribute into a due date. loadFullRule fills a ComplexApprovalRule with
 * notification settings, stages, per-version stage state and approvers, loaded through the
 * injected stage, approver and approval-info DB helpers and the injected AppContext. Any failure
 * in loadFullRule comes out as a WebCenterRemoteException.
 */
package com.dorviza.webcenter.configuration.migration.db;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.Events;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.BaseAttrValue;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleDB;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexApprovalStageDB;
import com.dorviza.webcenter.src.root.ComplexStageApproverDB;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.TimestampUtility;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Injector;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;
import java.util.Vector;
import java.util.Optional;
import java.util.Properties;

public class ComplexApprovalRuleMigrationDB extends ComplexApprovalRuleDB {
    /**
     * loadFullRule uses this context for every load; getAttributeTimestampValueFromSource has a
     * ctx parameter that hides this field.
     */
    @Inject
    private AppContext ctx;
    @Inject
    private ComplexApprovalStageDB complexApprovalStageDB;
    @Inject
    private ComplexStageApproverDB complexStageApproverDB;
    @Inject
    private DocVersionApprovalInfoDB docVersionApprovalInfoDB;
    /**
     * The injector is asked for a DependencyImporter on each call to
     * getAttributeTimestampValueFromSource instead of one being kept in a field.
     */
    @Inject
    private Injector injector;

    ComplexApprovalRuleMigrationDB() {
    }

    /**
     * The project ID is looked up first as a project and then as a template. A due date is
     * computed only when the source object has a matching attribute and that attribute is of date
     * type; otherwise the result is BaseAttrValue.zeroTime. A missing source attribute is an
     * error, but a missing project or template is not.
     */
    protected Timestamp getAttributeTimestampValueFromSource(AppContext ctx, String projectID, String attributeID, long offset, boolean approvalContext) throws SQLException {
        DependencyImporter importer = injector.getInstance(DependencyImporter.class);
        Optional<EntityReference> ref = importer.tryGetSourceByTargetId(EntityType.PROJECT, projectID);
        if(!ref.isPresent()) {
            ref = importer.tryGetSourceByTargetId(EntityType.TEMPLATE, projectID);
        }
        // flatMap gives the same empty Optional for an ID with no mapping and for a mapping with
        // no source object, so both cases reach the exception below.
        Optional<Attribute> attribute = importer.tryGetSourceByTargetId(EntityType.ATTRIBUTE, attributeID)
                .flatMap(importer::getSourceObject);
        if(!attribute.isPresent()) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Unable to find the due date attribute mentioned in the source file.");
        }
        Optional<Project> project = ref.flatMap(importer::getSourceObject);
        // The source attribute's object ID is compared with each project attribute's attribute ID,
        // and the first match wins. attribute.get() cannot fail here because the empty case has
        // already thrown.
        Optional<ProjectAttribute> projectAttribute = project.flatMap(p -> p.getAttributeList().stream()
                .filter(attr -> attribute.get().getObjectID().equals(attr.getAttributeID()))
                .findFirst());
        if (projectAttribute.isPresent() && attribute.get().isDateAttributeType()) {
            return calculateDueDate(projectAttribute.get(), offset, approvalContext);
        }
        return BaseAttrValue.zeroTime;
    }

    /**
     * The attribute's string value is parsed as epoch milliseconds and shifted by offset through
     * TimestampUtility. An empty value returns null rather than zeroTime, so a date attribute with
     * no value gives null to the caller. A value such as "abc" fails Long.parseLong and is
     * reported as an invalid date.
     */
    private Timestamp calculateDueDate(ProjectAttribute projectAttr, long offset, boolean approvalContext) {
        Timestamp dueDate = null;
        String attributeValue = projectAttr.getValueAsString();
        if (StringUtils.checkForValue(attributeValue)) {
            try {
                Timestamp date = new Timestamp(Long.parseLong(attributeValue));
                dueDate = new Timestamp(TimestampUtility.generateNDaysMHoursFromTimestamp(date, "0", offset, true, approvalContext));
            } catch (NumberFormatException ex) {
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Attribute value " + attributeValue + " is not a valid date", ex);
            }
        }
        return dueDate;
    }

    public ComplexApprovalRule loadFullRule(ComplexApprovalRule appRule) {
        try {
            // Notifications are loaded only when notificationOption() is 2. Document approval
            // rules take them from the document version; other rules take them from the project
            // folder, and only when a folder ID is set.
            if (appRule.notificationOption() == 2) {
                Properties notifications = null;
                if (appRule.isDocumentApprovalRule()) {
                    notifications = loadDocumentEvents(ctx, appRule.projectID(), appRule.documentID(), appRule.docVersionID());
                } else if (StringUtils.checkForValue(appRule.folderID())) {
                    notifications = loadProjectFolderEvents(ctx, appRule.projectID(), appRule.folderID(), false);
                }
                if (notifications != null) {
                    // The forwarded and revoked approval events are removed before the properties
                    // are stored on the rule, so the rule never carries those two events.
                    notifications.remove(Events.onDocApprovalForwarded.getId());
                    notifications.remove(Events.onDocApprovalRevoked.getId());
                    appRule.setNotificationDetails(notifications);
                }
            }
            // Stages are loaded by the rule's object ID. A rule with a document version ID treats
            // each stage as version-bound.
            List<ComplexApprovalStage> stages = complexApprovalStageDB.loadStagesOfApprovalRule(ctx, appRule.getObjectID());
            boolean docVersionRule = StringUtils.checkForValue(appRule.docVersionID());
            for (final ComplexApprovalStage stage : stages) {
                if (docVersionRule) {
                    // For a version-bound rule, each stage takes its approval cycle state and
                    // workflow task ID from the DocVersionApprovalInfo stored for that version and
                    // stage.
                    final DocVersionApprovalInfo executedStage = docVersionApprovalInfoDB.loadByDocVersionAndStageID(ctx, appRule.docVersionID(), stage.getObjectID());
                    stage.setApprovalCycleState(executedStage.getApprovalCycleState());
                    stage.setWorkflowTaskID(executedStage.getWorkflowTaskID());
                }
                // Approvers are attached to every stage, whether or not the rule is tied to a
                // version.
                stage.setApprovers(complexStageApproverDB.findApproversByStageID(ctx, stage.getObjectID(), false));
            }
            // The loaded list is handed to the rule as a new Vector. The same rule instance that
            // was passed in is returned, now filled in.
            appRule.setStages(new Vector<>(stages));
            return appRule;
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }
}

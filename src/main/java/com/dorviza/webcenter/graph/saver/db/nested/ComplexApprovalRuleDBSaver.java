/*
 * Applies imported complex approval rules to the database at project, template, folder, document
 * or version scope. Each update method removes the rule for its scope when the incoming rule is
 * null, and otherwise saves it. Saving skips deleted rules, clears IDs, stores the rule, and
 * submits an import-flagged setup-changed event when the before/after diff shows a change. Removal
 * submits an import-flagged setup-cleared event only when a rule was actually deleted.
 * Version-level saves also reset the mapped target version's approval cycle and status.
 */
package com.dorviza.webcenter.graph.saver.db.nested;

import com.dorviza.webcenter.configuration.migration.db.ComplexApprovalRuleMigrationDB;
import com.dorviza.webcenter.configuration.migration.db.DocumentVersionMigrationDB;
import com.dorviza.webcenter.eventbus.EventBusBean;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.utils.ApprovalEventFactory;
import com.dorviza.webcenter.eventbus.utils.ApprovalRuleDiff;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedFolder;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.saver.IComplexApprovalRuleSaver;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ComplexApprovalRuleDBSaver implements IComplexApprovalRuleSaver {

    @Inject
    private AppContext ctx;

    @Inject
    protected Operator operator;
    @Inject
    protected EventBusBean eventBus;

    @Inject
    private ComplexApprovalRuleMigrationDB ruleDB;

    @Inject
    protected DependencyImporter importer;
    @Inject
    private DocumentVersionMigrationDB docVerDB;

    /**
     * {@inheritDoc}
     */
    public void updateRule(ResolvedProject project, ResolvedProject existing, ComplexApprovalRule rule) {
        if (rule == null) {
            // Null folder, document and version IDs select the project-level rule.
            removeRule(project.getObjectID(), null, null, null);
        } else {
            saveRule(rule);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateRule(ResolvedTemplate template, ResolvedTemplate existing, ComplexApprovalRule rule) {
        if (rule == null) {
            // The template's object ID goes into the project slot of removeRule.
            removeRule(template.getObjectID(), null, null, null);
        } else {
            saveRule(rule);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateRule(ResolvedFolder folder, ResolvedFolder existing, ComplexApprovalRule rule) {
        if (rule == null) {
            // Folder scope passes the folder's project ID plus its own ID, and leaves the document
            // and version null.
            removeRule(folder.getProjectID(), folder.getObjectID(), null, null);
        } else {
            saveRule(rule);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateDocumentRule(ResolvedProjectDoc doc, ResolvedProjectDoc existing, ComplexApprovalRule rule) {
        if (rule == null) {
            // Document scope fills three of the four scope levels. updateVersionRule below fills
            // all four.
            removeRule(doc.getProjectID(), doc.getFolderID(), doc.getDocumentID(), null);
        } else {
            saveRule(rule);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateVersionRule(ResolvedProjectDoc doc, ResolvedProjectDoc existing, ComplexApprovalRule rule) {
        if (rule == null) {
            removeRule(doc.getProjectID(), doc.getFolderID(), doc.getDocumentID(), doc.getVersionID());
        } else {
            saveRule(rule);

            try {
                // The version is reset only for a non-deleted rule. saveRule has already skipped
                // storing a deleted one, so a deleted rule changes nothing here.
                if(!rule.isDeleted()) {
                    // The source version ID is translated through the importer mapping. A missing
                    // mapping throws, and the catch below rewraps it.
                    final DocVersion version = importer.tryGetTargetObject(EntityTypes.documentVersion, doc.getVersionID())
                            .map(ImportData::getData)
                            .orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, "Unable to find the mapped target document"));

                    // The approval cycle is set back to 0 and the status to a fixed status ID
                    // before the version is written through docVerDB.
                    version.setApprovalCycle((short) 0);
                    version.setApprovalStatus("00001_0000000002");

                    docVerDB.update(ctx, version);
                }
            } catch (Exception e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
            }
        }
    }

    /**
     * write the rule to the database
     */
    private void saveRule(ComplexApprovalRule rule) {
        // A deleted rule is neither stored nor announced, and the caller gets no signal of this.
        if (rule.isDeleted()) {
            return;
        }

        try {
            //clear the IDs before saving the rule
            rule.clearIDs();

            // The pair's right element is passed first and its left element second, both to
            // ApprovalRuleDiff and to the event factory. Keep the two calls in the same order.
            Pair<ComplexApprovalRule, ComplexApprovalRule> update = ruleDB.saveComplexAppRuleReturnBoth(ctx, rule, false, false);
            ApprovalRuleDiff appRuleDiff = new ApprovalRuleDiff(update.getRight(), update.getLeft());
            if(appRuleDiff.isChanged()) {
                ApprovalSetupEvent event = new ApprovalEventFactory().createApprovalSetupChangedEvent(
                        ctx, operator, update.getRight(), update.getLeft(), appRuleDiff
                );
                event.setImport(true);
                eventBus.submitEvent(event);
            }
        } catch (Exception ex) {
            // Failures from saving, diffing, building the event or submitting it all surface with
            // the SQL-exception tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
        }
    }

    /**
     * remove a rule from the database
     */
    private void removeRule(String project, String folder, String doc, String version) {
        try {
            // The deleted rule is returned, or null when none existed for the scope, in which case
            // no cleared event is sent.
            ComplexApprovalRule oldRule = ruleDB.deleteApprovalRule(ctx, project, folder, doc, version);
            if (oldRule != null) {
                ApprovalSetupEvent event = new ApprovalEventFactory().createApprovalSetupClearedEvent(ctx, operator, oldRule);
                event.setImport(true);
                eventBus.submitEvent(event);
            }
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

}

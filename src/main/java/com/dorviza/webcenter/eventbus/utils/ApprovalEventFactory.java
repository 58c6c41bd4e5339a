/*
 * Maps approval notifications and approval-rule changes onto the event bus event classes.
 * getEBApprovalEvent loads the approval info for the event's document version and stage, loads the
 * document that info points to, and then dispatches on the event ID string. Each case goes to one
 * private builder per event kind, and each builder passes the project ID taken from the approval
 * info. The two setup methods pick a document, next-version, folder or project event from which
 * IDs on the rule are in ID format, testing the document ID before the folder ID.
 */
package com.dorviza.webcenter.eventbus.utils;

import com.dorviza.webcenter.eventbus.event.approval.ApprovalActionEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalCycleFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalDueDateChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalRejectedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStageFinishedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalStartedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ApprovalSetupEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.DocumentApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.FolderApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.NextVersionApprovalSetupClearedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupChangedEvent;
import com.dorviza.webcenter.eventbus.event.approval.ProjectApprovalSetupClearedEvent;
import com.dorviza.webcenter.mail.event.ApprovalEvent;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ApprovalStatus;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfo;
import com.dorviza.webcenter.src.root.DocVersionApprovalInfoDB;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.root.DocumentDB;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;

/**
 * Creates the event bus approval event that matches a given approval event ID.
 */
public class ApprovalEventFactory
{
    /**
     * The status argument is used only by the action and rejected events; the other kinds ignore
     * it.
     */
    public DocumentApprovalEvent getEBApprovalEvent( AppContext ctx, Operator operator, String eventID, ApprovalEvent appEvent, ApprovalStatus appStatus ) throws SQLException, Exception
    {
        // retrieve the DocVersionApprovalInfo object of the document
        DocVersionApprovalInfo dvai = new DocVersionApprovalInfoDB().loadByDocVersionAndStageID(ctx, appEvent.getDocVersionID() , appEvent.getStageID());
        Document doc = new Document();
        // The document ID comes from the loaded approval info, not from the incoming event.
        new DocumentDB().load(ctx, dvai.getDocID(), doc);

        // Each listed ID string selects the builder named in its case. The strings must match the
        // IDs the notification side sends exactly.
        switch(eventID)
        {
            case "00001_0000000010": return getApprovalStartedEvent(ctx, operator, doc, dvai, appEvent);
            case "00001_0000000009": return getApprovalCycleFinishedEvent(ctx, operator, doc, dvai, appEvent);
            case "00001_0000000035": return getApprovalStageFinishedEvent(ctx, operator, doc, dvai, appEvent);
            case "00001_0000000008": return getApprovalActionEvent(ctx, operator, doc, dvai, appEvent, appStatus);
            case "00001_0000000013": return getApprovalRejectedEvent(ctx, operator, doc, dvai, appEvent, appStatus);
            case "00001_0000000052": return getApprovalDueDateChangedEvent(ctx, operator, doc, dvai, appEvent);
            // Any other ID raises WebCenterRemoteException with the invalid-parameter tag rather
            // than returning null.
            default:
                throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "EventID " + eventID + " is not a valid Approval Event ID");
        }
    }

    /**
     * Unlike most builders, this one also forwards the approval status so the event carries the
     * action taken.
     */
    private ApprovalActionEvent getApprovalActionEvent( AppContext context, Operator operator, Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent, ApprovalStatus appStatus )
    {
        return new ApprovalActionEvent ( context, operator, dvai.getProjectID(), dvai, document, appEvent, appStatus );
    }

    private ApprovalCycleFinishedEvent getApprovalCycleFinishedEvent( AppContext context, Operator operator, Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent )
    {
        return new ApprovalCycleFinishedEvent ( context, operator, dvai.getProjectID(), dvai, document, appEvent );
    }

    private ApprovalDueDateChangedEvent getApprovalDueDateChangedEvent( AppContext context, Operator operator, Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent )
    {
        return new ApprovalDueDateChangedEvent ( context, operator, dvai.getProjectID(), dvai, document, appEvent );
    }

    /**
     * Also receives the status, like the action event, so the rejection decision travels with the
     * event.
     */
    private ApprovalRejectedEvent getApprovalRejectedEvent( AppContext context, Operator operator, Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent, ApprovalStatus appStatus )
    {
        return new ApprovalRejectedEvent ( context, operator, dvai.getProjectID(), dvai, document, appEvent, appStatus );
    }

    private ApprovalStageFinishedEvent getApprovalStageFinishedEvent( AppContext context, Operator operator, Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent )
    {
        return new ApprovalStageFinishedEvent ( context, operator, dvai.getProjectID(), dvai, document, appEvent );
    }

    private ApprovalStartedEvent getApprovalStartedEvent( AppContext context, Operator operator, Document document, DocVersionApprovalInfo dvai, ApprovalEvent appEvent )
    {
        return new ApprovalStartedEvent ( context, operator, dvai.getProjectID(), dvai, document, appEvent );
    }

    /**
     * The setup changed event of the rule's level: a document rule bound to a version gives the
     * document event, one without a version the next-version event; otherwise the folder or the
     * project event. The level is read from the new rule.
     */
    public ApprovalSetupChangedEvent createApprovalSetupChangedEvent(AppContext ctx, Operator operator,
            ComplexApprovalRule oldRule, ComplexApprovalRule newRule, ApprovalRuleDiff diff)
    {
        // Only the new rule is inspected for level and project. The old rule is passed through for
        // comparison only.
        String projectID = newRule.projectID();
        // A document ID takes precedence: a rule with both a document ID and a folder ID still
        // yields a document-level event.
        if (IdGenerator.isIDFormat(newRule.documentID())) {
            // A rule bound to a document but with no valid version ID applies to the next version.
            // For example, a document ID with an empty version ID yields
            // NextVersionApprovalSetupChangedEvent.
            return IdGenerator.isIDFormat(newRule.docVersionID())
                    ? new DocumentApprovalSetupChangedEvent(ctx, operator, projectID, oldRule, newRule, diff)
                    : new NextVersionApprovalSetupChangedEvent(ctx, operator, projectID, oldRule, newRule, diff);
        }
        // Reached only when there is no document ID; a folder ID then gives the folder event.
        if (IdGenerator.isIDFormat(newRule.folderID())) {
            return new FolderApprovalSetupChangedEvent(ctx, operator, projectID, oldRule, newRule, diff);
        }
        // With neither a document ID nor a folder ID, the rule is treated as project-wide.
        return new ProjectApprovalSetupChangedEvent(ctx, operator, projectID, oldRule, newRule, diff);
    }

    /**
     * The setup cleared event of the removed rule's level, chosen as for the changed event.
     */
    public ApprovalSetupEvent createApprovalSetupClearedEvent(AppContext ctx, Operator operator, ComplexApprovalRule rule)
    {
        // The level is taken from the removed rule itself, since there is no new rule to read it
        // from.
        String projectID = rule.projectID();
        if (IdGenerator.isIDFormat(rule.documentID())) {
            // The document event carries both the document and version IDs, while the next-version
            // event carries only the document ID.
            return IdGenerator.isIDFormat(rule.docVersionID())
                    ? new DocumentApprovalSetupClearedEvent(ctx, operator, projectID, rule.documentID(), rule.docVersionID())
                    : new NextVersionApprovalSetupClearedEvent(ctx, operator, projectID, rule.documentID());
        }
        if (IdGenerator.isIDFormat(rule.folderID())) {
            // Only the folder ID is passed on; which rule was removed is identified by project and
            // folder.
            return new FolderApprovalSetupClearedEvent(ctx, operator, projectID, rule.folderID());
        }
        // The project-level cleared event needs nothing beyond the project ID.
        return new ProjectApprovalSetupClearedEvent(ctx, operator, projectID);
    }
}

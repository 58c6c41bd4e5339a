/*
 * Carries the complex approval rules of projects, folders, documents and document versions through
 * indexing, resolving and import, and passes each stage to ApprovalStageHandler for the same
 * phase. Indexing loads a rule through IComplexApprovalRuleLoader and links its owner, due-date
 * attribute, master user and master group or role. resolveDependencies rewrites those IDs through
 * ResolverUtility. On import, afterImportDependents first screens the rule with
 * acceptApprovalRule: a rejected rule is only marked deleted, while an accepted one has its master
 * settings and IDs mapped to the target before its stages are handled.
 */
package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.util.CollectionUtils;
import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.enums.ApprovalCycleState;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.IComplexApprovalRuleLoader;
import com.dorviza.webcenter.graph.resolver.ResolverUtility;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.ComplexApprovalRule;
import com.dorviza.webcenter.src.root.ComplexApprovalRuleEditor;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.root.Folder;
import com.dorviza.webcenter.src.root.Project;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.Optional;
import java.util.Properties;

@Singleton
public class ApprovalRuleHandler {

    @Inject private IComplexApprovalRuleLoader approvalLoader;
    @Inject private ApprovalStageHandler stageHandler;

    /**
     * Returns false at the first stage that is already started, has no approvers, or has an
     * approver holding a user ID or a forwarded approval, and reports a WARNING through the import
     * listener when one is set. It returns true only when every stage passes all three checks.
     * Enum.valueOf throws IllegalArgumentException if a stage's state string names no
     * ApprovalCycleState constant.
     */
    private boolean acceptApprovalRule(EntityReference reference, ComplexApprovalRule rule, DependencyImporter importer) {
        for (ComplexApprovalStage stage : rule.stages()) {
        	if(ApprovalCycleState.valueOf(stage.getApprovalCycleState()) != ApprovalCycleState.NO_RULE) {
        		importer.getImportListener()
                .ifPresent(l -> l.onEvent(ImportEvent.WARNING, reference, String.format("A started stage was detected for %s \"%s\" in source system, hence the approval setup will not be imported.", reference.getType(), reference.getKey())));
        		return false;
        	}
        	if(!CollectionUtils.checkForValue(stage.approvers())) {
        		importer.getImportListener()
                .ifPresent(l -> l.onEvent(ImportEvent.WARNING, reference, String.format("A stage without approvers was detected in %s \"%s\", approval setup will not be imported.", reference.getType(), reference.getKey())));
        		return false;
        	}
        	for(ComplexStageApprover approver : stage.approvers()) {
        		// Approvers referring a user or a forwarded approval are not supported in the import
        		if(StringUtils.checkForValue(approver.approverUserID()) || approver.getForwardedApproval() != null) {
        			importer.getImportListener()
        	        .ifPresent(l -> l.onEvent(ImportEvent.WARNING, reference, String.format("A stage referring system specific user(s) was detected in %s \"%s\", approval setup will not be imported.", reference.getType(), reference.getKey())));
        			return false;
        		}
        	}
        }
        return true;
    }
    
    /**
     * Loads the document rule and the version rule into doc, then checks only the first stage of
     * the version rule in the target system; a started stage yields a warning, and nothing is
     * removed or changed here.
     */
    public void loadExistingApprovalSetupsForDocuments(EntityReference ref, ResolvedProjectDoc doc, DependencyImporter importer) {
        approvalLoader.loadDocumentRule(doc);
        approvalLoader.loadDocumentVersionRule(doc);
        doc.getVersionApprovalRule().ifPresent(rule -> {
        	if(ApprovalCycleState.valueOf(rule.getStageAtCounter(1).getApprovalCycleState()) != ApprovalCycleState.NO_RULE)
        		importer.getImportListener()
            .ifPresent(l -> l.onEvent(ImportEvent.WARNING, ref, String.format("A started stage was detected for %s \"%s\" in target system, hence the approval setup will not be imported.", ref.getType(), ref.getKey())));
        });
    }

    public void afterImportDependents(EntityReference ref, ComplexApprovalRule rule, DependencyImporter importer) {
    	
    	// A rejected rule is flagged deleted, and none of its IDs are mapped.
    	if(!acceptApprovalRule(ref, rule, importer)) {
    		rule.setDeleted(true);
    		return;
    	}
    	
        // A null notification set is replaced with empty Properties before the editor is built on
        // the rule.
        if(rule.notifications() == null) {
        	rule.setNotificationDetails(new Properties());
        }
        ComplexApprovalRuleEditor editor=new ComplexApprovalRuleEditor(rule);
        
        // When stageMasterOption returns 2, the master option becomes 0 and the master user ID is
        // cleared instead of mapped; the master group is still mapped below.
        if(rule.stageMasterOption() == 2) {
        	rule.setApprovalMasterOption(0);
        	editor.setApprovalMasterUserID(null);
        }
        
        ImportUtils.convertTargetIdentifier(rule::getDueDateAttributeID, rule::setDueDateAttributeID, importer, ref, EntityType.ATTRIBUTE);
        // The master group or role is written back through the editor rather than through the
        // rule.
        ImportUtils.convertTargetIdentifier(rule::masterGroupID, editor::setApprovalMasterGroupID, importer, ref, EntityType.GROUP, EntityType.ROLE);
        for (ComplexApprovalStage stage : rule.stages()) {
            stageHandler.afterImportDependents(ref, stage, importer);
        }
    }

    public void indexRule(Project project, EntityReference reference, DependencyIndexer indexer) {
        approvalLoader.loadProjectRule(project).ifPresent(rule -> indexDependencies(rule, reference, indexer));
    }

    public void indexRule(Folder folder, EntityReference reference, DependencyIndexer indexer) {
        approvalLoader.loadFolderRule(folder).ifPresent(rule -> indexDependencies(rule, reference, indexer));
    }

    public void indexRules(ProjectDoc document, EntityReference reference, DependencyIndexer indexer) {
        approvalLoader.loadDocumentRule(document).ifPresent(rule -> indexDependencies(rule, reference, indexer));
        approvalLoader.loadDocumentVersionRule(document).ifPresent(rule -> indexDependencies(rule, reference, indexer));
    }

    private void indexDependencies(ComplexApprovalRule rule, EntityReference sourceReference, DependencyIndexer indexer) {
        // Each owner ID of the rule is checked with requireIndexedId against the types that may
        // hold it; the optional references below are linked only when they have ID format.
        IndexUtils.requireIndexedId(sourceReference, rule.projectID(), indexer, EntityType.PROJECT, EntityType.TEMPLATE);
        IndexUtils.requireIndexedId(sourceReference, rule.folderID(), indexer, EntityType.FOLDER);
        IndexUtils.requireIndexedId(sourceReference, rule.documentID(), indexer, EntityType.DOCUMENT);
        IndexUtils.requireIndexedId(sourceReference, rule.docVersionID(), indexer, EntityType.DOCUMENT_VERSION);
        if(IdGenerator.isIDFormat(rule.getDueDateAttributeID()))
        	IndexUtils.linkTargetByID(sourceReference, rule.getDueDateAttributeID(), indexer, EntityTypes.attribute);
        if(IdGenerator.isIDFormat(rule.masterUserID()))
        	EntityTypes.user.linkTargetByID(sourceReference, rule.masterUserID(), EdgeType.MASTER, indexer);
        if(IdGenerator.isIDFormat(rule.masterGroupID())) {
        	Optional<EntityReference> groupref = IndexUtils.linkTargetByID(sourceReference, rule.masterGroupID(), indexer, EntityTypes.group, EntityTypes.role);
        	// The master-is-role flag follows the type of the node that matched, so it is true
        	// only when the ID was found as a ROLE.
        	groupref.ifPresent(g -> rule.setApprovalMasterIsRole(g.getType()==EntityType.ROLE));
        }
        for (ComplexApprovalStage stage : rule.stages()) {
            stageHandler.indexDependencies(stage, sourceReference, indexer);
        }
    }

    public void resolveDependencies(ComplexApprovalRule rule, DependencyIndexer indexer) {
    	// Each ID is rewritten through the rule's own setters, except the master user and master
    	// group, which go through ComplexApprovalRuleEditor.
    	ComplexApprovalRuleEditor editor=new ComplexApprovalRuleEditor(rule);
        ResolverUtility.resolveID(rule::projectID, indexer, rule::setProjectID, EntityType.PROJECT, EntityType.TEMPLATE);
        ResolverUtility.resolveID(rule::folderID, EntityType.FOLDER, indexer, rule::setFolderID);
        ResolverUtility.resolveID(rule::documentID, EntityType.DOCUMENT, indexer, rule::setDocumentID);
        ResolverUtility.resolveID(rule::docVersionID, EntityType.DOCUMENT_VERSION, indexer, rule::setDocVersionID);
        ResolverUtility.resolveID(rule::getDueDateAttributeID, EntityType.ATTRIBUTE, indexer, rule::setDueDateAttributeID);
        ResolverUtility.resolveID(rule::masterUserID, EntityType.USER, indexer, editor::setApprovalMasterUserID);
        ResolverUtility.resolveID(rule::masterGroupID, indexer, (newValue, type) -> {
        		// The group or role is written as a labelled string: a value "R1" resolved as a
        		// role becomes "Role: R1", and as a group becomes "Group: R1".
        		editor.setApprovalMasterGroupID(String.format("%s: %s", type == EntityType.ROLE ? "Role" : "Group", newValue));
        	},EntityType.GROUP, EntityType.ROLE);
        for (ComplexApprovalStage stage : rule.stages()) {
            stageHandler.resolveDependencies(stage, indexer);
        }
    }
}

/*
 * Handles one approval stage for ApprovalRuleHandler in each phase. It links, resolves or maps the
 * stage's due-date attribute and workflow task, and passes each approver to ApproverHandler for
 * the same phase.
 */
package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.resolver.ResolverUtility;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.ComplexApprovalStage;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class ApprovalStageHandler {

	@Inject private ApproverHandler approverHandler;

	public void indexDependencies(ComplexApprovalStage stage, EntityReference sourceReference, DependencyIndexer indexer) {
		if(IdGenerator.isIDFormat(stage.getDueDateAttributeID()))
			IndexUtils.linkTargetByID(sourceReference, stage.getDueDateAttributeID(), indexer, EntityTypes.attribute);
		if(IdGenerator.isIDFormat(stage.getWorkflowTaskID()))
			IndexUtils.linkTargetByID(sourceReference, stage.getWorkflowTaskID(), indexer, EntityTypes.task);
		// A null or empty approver list is skipped while indexing and while resolving.
		if(CollectionUtils.checkForValue(stage.approvers())) {
			for(ComplexStageApprover approver : stage.approvers()) {
				approverHandler.indexDependencies(approver, sourceReference, indexer);
			}
		}
	}

	public void resolveDependencies(ComplexApprovalStage stage, DependencyIndexer indexer) {
		if(stage.dueDate() != null)
			stage.dueDate().setNanos(0);
		ResolverUtility.resolveID(stage::getDueDateAttributeID, EntityType.ATTRIBUTE, indexer, stage::setDueDateAttributeID);
		ResolverUtility.resolveID(stage::getWorkflowTaskID, EntityType.TASK, indexer, stage::setWorkflowTaskID);
		if(CollectionUtils.checkForValue(stage.approvers())) {
			for(ComplexStageApprover approver : stage.approvers()) {
				approverHandler.resolveDependencies(approver, indexer);
			}
		}
	}

	public void afterImportDependents(EntityReference ref, ComplexApprovalStage stage, DependencyImporter importer) {
		ImportUtils.convertTargetIdentifier(stage::getDueDateAttributeID, stage::setDueDateAttributeID, importer, ref, EntityType.ATTRIBUTE);
		ImportUtils.convertTargetIdentifier(stage::getWorkflowTaskID, stage::setWorkflowTaskID, importer, ref, EntityType.TASK);
		
		// Approvers are iterated here without the list check used in the other two phases.
		// ApprovalRuleHandler calls this only after acceptApprovalRule has rejected rules that
		// have a stage without approvers.
		for(ComplexStageApprover approver : stage.approvers()) {
			approverHandler.afterImportDependents(ref, approver, importer);
		}
	}
}

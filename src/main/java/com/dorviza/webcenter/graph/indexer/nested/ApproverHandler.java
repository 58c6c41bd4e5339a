/*
 * Handles an approver nested in an approval rule stage through three steps its owner calls:
 * indexDependencies links the approver's user and its group or role into the graph,
 * resolveDependencies sets the approver's IDs from what ResolverUtility finds in the indexer, and
 * afterImportDependents maps the group or role ID onto the target. It holds no state, so one Guice
 * singleton serves every approver.
 */
package com.dorviza.webcenter.graph.indexer.nested;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.resolver.ResolverUtility;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.ComplexStageApprover;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Singleton;

/**
 * The user, group or role that approves in a stage of an approval rule.
 */
@Singleton
public class ApproverHandler {

	public void indexDependencies(ComplexStageApprover approver, EntityReference sourceReference, DependencyIndexer indexer) {
		// User and group IDs are checked separately, so an approver with both in ID format gets
		// two edges and one with neither gets none.
		if (IdGenerator.isIDFormat(approver.approverUserID()))
			IndexUtils.linkTargetByID(sourceReference, approver.approverUserID(), indexer, EntityTypes.user);
		// The group ID may name either a group or a role, so both entity types are offered for the
		// link.
		if (IdGenerator.isIDFormat(approver.approverGroupID()))
			IndexUtils.linkTargetByID(sourceReference, approver.approverGroupID(), indexer, EntityTypes.group, EntityTypes.role);
	}

	public void resolveDependencies(ComplexStageApprover approver, DependencyIndexer indexer) {
		ResolverUtility.resolveID(approver::approverUserID, EntityType.USER, indexer, approver::setUserID);
		// The setter learns whether the key resolved as a role, and the approver type is passed
		// back unchanged.
		ResolverUtility.resolveID(approver::approverGroupID, indexer,
				(key, type) -> approver.setGroupID(key, approver.approverType(), type == EntityType.ROLE), EntityType.GROUP, EntityType.ROLE);
	}

	/**
	 * Approvers of a user are rejected with their rule before this, so only the group or role is
	 * converted to the target.
	 */
	public void afterImportDependents(EntityReference ref, ComplexStageApprover approver, DependencyImporter importer) {
		// The approver type is read again and passed through, so only the group or role ID
		// changes.
		ImportUtils.convertTargetIdentifier(approver::approverGroupID, id -> approver.setGroupID(id, approver.approverType()),
				importer, ref, EntityType.GROUP, EntityType.ROLE);
	}
}

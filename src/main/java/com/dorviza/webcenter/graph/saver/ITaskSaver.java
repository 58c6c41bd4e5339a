package com.dorviza.webcenter.graph.saver;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.notification.Operator;
import com.dorviza.webcenter.src.root.ProjectWcTask;

public interface ITaskSaver extends IEntitySaver<ProjectWcTask> {

	/**
	 * A new task gets the operator as creator and no delegate; an existing task keeps its creator
	 * and creator delegate.
	 */
	default void updateCreator(ProjectWcTask data, ProjectWcTask existing, Operator operator) {
		if (existing == null) {
			data.setCreatorID(operator.getUserID());
			data.setCreatorDelegateID(null);
		} else {
			data.setCreatorID(existing.getCreatorID());
			data.setCreatorDelegateID(existing.getCreatorDelegateID());
		}
	}

	/**
	 * Group and role owners were converted to this system when the task was imported and stay. A
	 * user owner is not converted: an existing task keeps its owner, a new one gets the operator.
	 */
	default void updateOwner(ProjectWcTask data, ProjectWcTask existing, Operator operator) {
		if (!StringUtils.checkForValue(data.getOwnerID()) || data.isOwnerGroup() || data.isOwnerRole()) {
			return;
		}
		if (existing == null) {
			data.setOwner(operator.getUserID(), false);
		} else {
			data.setOwner(existing.getOwnerID(), existing.isOwnerGroup());
			data.setOwnerIsRole(existing.isOwnerRole());
		}
	}
}

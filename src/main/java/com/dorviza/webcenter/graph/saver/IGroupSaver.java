/*
 * Gives group savers a default createEmpty that builds a group through EntityTypes.group and names
 * it after the reference key; sourceData is ignored.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Group;

import java.util.Optional;

/**
 * Interface to create and save groups
 */
public interface IGroupSaver extends IEntitySaver<Group> {

	default Group createEmpty(EntityReference ref, Optional<Group> sourceData) {
		Group result = EntityTypes.group.newInstance();
		result.setName(ref.getKey());
		return result;
	}
}

package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.CustomProjectStatus;

import java.util.Optional;

public interface IProjectStatusSaver extends IEntitySaver<CustomProjectStatus> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default CustomProjectStatus createEmpty(EntityReference ref, Optional<CustomProjectStatus> sourceData) {
		CustomProjectStatus result = EntityTypes.projectStatus.newInstance();
		result.setStatusName(ref.getKey());
		return result;
	}
}

package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.WcStatus;

import java.util.Optional;

public interface ITaskStatusSaver extends IEntitySaver<WcStatus> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default WcStatus createEmpty(EntityReference ref, Optional<WcStatus> sourceData) {
		WcStatus result = EntityTypes.taskStatus.newInstance();
		result.setStatusName(ref.getKey());
		return result;
	}
}

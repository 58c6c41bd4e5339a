/*
 * Gives task type savers a default createEmpty that builds a WcTaskType named after the reference
 * key.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.Optional;

/**
 * Interface to create and save task types
 */
public interface ITaskTypeSaver extends IEntitySaver<WcTaskType> {

	default WcTaskType createEmpty(EntityReference ref, Optional<WcTaskType> sourceData) {
		// The key is validated before any task type is created.
		IndexUtils.validateEntityKey(ref);
		WcTaskType tt = new WcTaskType();
		tt.setTaskTypeName(ref.getKey());
		return tt;
	}

}

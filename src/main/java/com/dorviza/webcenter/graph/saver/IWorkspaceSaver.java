package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.viewer.Workspace;

import java.util.Optional;

public interface IWorkspaceSaver extends IEntitySaver<Workspace> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default Workspace createEmpty(EntityReference ref, Optional<Workspace> sourceData) {
		Workspace result = EntityTypes.workspace.newInstance();
		result.setName(ref.getKey());
		return result;
	}
}

package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.RestrictedSet;

import java.util.Optional;

public interface IRestrictedSetSaver extends IEntitySaver<RestrictedSet> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default RestrictedSet createEmpty(EntityReference ref, Optional<RestrictedSet> sourceData) {
		RestrictedSet result = EntityTypes.restrictedSet.newInstance();
		result.setName(ref.getKey());
		return result;
	}
}

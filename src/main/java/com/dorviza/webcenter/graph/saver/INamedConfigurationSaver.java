package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.configuration.NamedConfiguration;

import java.util.Optional;

public interface INamedConfigurationSaver extends IEntitySaver<NamedConfiguration> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default NamedConfiguration createEmpty(EntityReference ref, Optional<NamedConfiguration> sourceData) {
		NamedConfiguration result = EntityTypes.namedConfiguration.newInstance();
		result.setName(ref.getKey());
		return result;
	}
}

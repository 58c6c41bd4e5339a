package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Attribute;

import java.util.Optional;

public interface IAttributeSaver extends IEntitySaver<Attribute> {

	/**
	 * The placeholder carries only the reference key as its name; sourceData is ignored.
	 */
	default Attribute createEmpty(EntityReference ref, Optional<Attribute> sourceData) {
		Attribute result = EntityTypes.attribute.newInstance();
		result.setName(ref.getKey());
		return result;
	}
}

package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.util.IdGenerator;

/**
 * Indexes the category an attribute refers to and its restricted set on export, and remaps both
 * IDs on import.
 */
public class AttributeIndexer implements IIndex<Attribute>, IImport<Attribute> {

	@Override
	public EntityReference getReference(Attribute data) {
		return EntityTypes.attribute.reference(data);
	}

	@Override
	public void indexDependencies(Attribute data, EntityReference ref, DependencyIndexer indexer) {
		if (IdGenerator.isIDFormat(data.getReferenceCategoryID()))
			EntityTypes.category.linkTargetByID(ref, data.getReferenceCategoryID(), indexer);
		if (IdGenerator.isIDFormat(data.getRestrictedSetID()))
			EntityTypes.restrictedSet.linkTargetByID(ref, data.getRestrictedSetID(), indexer);
	}

	/**
	 * An attribute without a reference category or restricted set keeps the empty ID it has by
	 * default.
	 */
	@Override
	public void afterImportDependents(EntityReference sourceReference, Attribute data, DependencyImporter importer) {
		ImportUtils.convertTargetIdentifier(EntityTypes.category, data::getReferenceCategoryID, data::setReferenceCategoryID, importer, "", sourceReference);
		ImportUtils.convertTargetIdentifier(EntityTypes.restrictedSet, data::getRestrictedSetID, data::setRestrictedSetID, importer, "", sourceReference);
	}
}

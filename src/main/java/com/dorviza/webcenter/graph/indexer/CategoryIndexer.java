/*
 * Links a category to the entities it depends on during indexing, and rewrites those links when a
 * category is imported. Indexing walks the category's attributes and dashboards from the loader,
 * plus any targets its XML names. Importing first loads the existing category's attributes and
 * dashboards. After dependents are imported, it maps attribute, dashboard and XML references to
 * their imported targets and rebuilds the attribute-category list from the mapped attribute IDs.
 * The XML indexer and importer come from providers on each call, while the class itself is a
 * singleton.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.xml.category.CategoryXmlImporter;
import com.dorviza.webcenter.configuration.xml.category.CategoryXmlIndexer;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedCategory;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.ICategoryLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.Attribute;
import com.dorviza.webcenter.src.root.AttributeCategory;
import com.dorviza.webcenter.src.root.Category;
import com.dorviza.webcenter.src.root.CategoryDashboard;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

@Singleton
public class CategoryIndexer implements IIndex<Category>, IImport<Category> {
	@Inject
	private ICategoryLoader categoryLoader;
	@Inject
	private Provider<CategoryXmlImporter> importXml;
	@Inject
	private Provider<CategoryXmlIndexer> indexXml;
	
	@Override
	public EntityReference getReference(Category data) {
		return EntityTypes.category.reference(data);
	}

	@Override
	public void indexDependencies(Category data, EntityReference ref, DependencyIndexer indexer) {
		for(Attribute attr : categoryLoader.loadAttributes(data))
			EntityTypes.attribute.linkTarget(ref, attr, indexer);
		for(CategoryDashboard link : categoryLoader.loadDashboards(data))
			if(IdGenerator.isIDFormat(link.getDashboardID()))
				EntityTypes.dashboard.linkTargetByID(ref, link.getDashboardID(), indexer);
		byte[] xml = data.getCategoryXML();
		// A category without XML contributes only its attribute and dashboard links.
		if(xml != null) {
			CategoryXmlIndexer xmlIndexer = indexXml.get();
			for(EntityReference target : xmlIndexer.indexData(xml)) {
				IndexUtils.tryLinkTarget(ref, target, indexer);
				if(target.getType() == EntityType.LIST)
					//Update the source of the failed lookup of the list to this category
					updateFailedLookupSource(target.getType(), ref, target, indexer);
			}
	            
		}
	}

	@Override
	public void beforeImportDependents(EntityReference sourceReference, Optional<ImportData<Category>> existingData, DependencyImporter importer) {
		// Only the attribute and dashboard loads themselves happen here; the returned lists are
		// discarded.
		existingData
			.map(ImportData::getData)
			.ifPresent(existing -> {
				categoryLoader.loadAttributes(existing);
				categoryLoader.loadDashboards(existing);
			});
	}

	@Override
	public void afterImportDependents(EntityReference ref, Category data, DependencyImporter importer) {
		//Map attributes
		List<String> attributes = data.getAttributeList().stream()
			.map(a -> ImportUtils.getTargetById(EntityType.ATTRIBUTE, a.getObjectID(), ref, importer).getId())
			.collect(Collectors.toList());
		// Each attribute ID is replaced by the ID of its import target, keeping the original
		// order, which later sets the display order.
		data.setAttributes(attributes);
		//Map dashboards (those the imported category carries)
		for(CategoryDashboard link : EntityTypes.category.castResolved(data).map(ResolvedCategory::getDashboards).orElse(List.of()))
			ImportUtils.convertTargetIdentifier(EntityTypes.dashboard, link::getDashboardID, link::setDashboardID, importer, "", ref);
		//Map Category Xml
		Map<String, String> restictedAttributes = importXml.get().importData(ref, data::getCategoryXML, data::setCategoryXML, importer);
		// Each restriction value names an attribute. One with no imported target is reported as an
		// ERROR event to the import listener, if there is one, and the import still continues.
		restictedAttributes.values().forEach(restriction -> {
			if(!importer.tryGetTargetObject(EntityType.ATTRIBUTE, restriction).isPresent())
			importer.getImportListener().ifPresent(l -> l.onEvent (ImportEvent.ERROR, new EntityReference(null, EntityType.ATTRIBUTE, restriction), ref, "Attribute restriction target could not be found"));
				
		});
		
		//map attribute categories
		data.getAttributeCategoryList().clear();
		// The list was cleared just above, so display order equals the list size before each add.
		// Three attributes therefore get orders 0, 1 and 2. Restrictions are looked up by mapped
		// attribute ID, so an attribute with no restriction gets null.
		for(String attribute : attributes) {
			AttributeCategory attrCategory = new AttributeCategory();
			attrCategory.setAttributeID(attribute);
			attrCategory.setReferencePropRestrictedAttrId(restictedAttributes.get(attribute));
			attrCategory.setDisplayOrder(data.getAttributeCategoryList().size());
			data.getAttributeCategoryList().add(attrCategory);
		}
	}

}

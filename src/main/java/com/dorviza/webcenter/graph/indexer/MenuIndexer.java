/*
 * Indexes a menu by parsing its menu XML, linking each entity the XML references, and reporting
 * any script button names as a menu warning. Import passes the menu XML through the importer's
 * rewrite via a getter and setter pair. Both the XML indexer and the XML importer come from
 * providers at call time.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.xml.menu.MenuXmlImporter;
import com.dorviza.webcenter.configuration.xml.menu.MenuXmlIndexer;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.utils.IndexUtils;
import com.dorviza.webcenter.src.root.Menu;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class MenuIndexer implements IIndex<Menu>, IImport<Menu> {

	@Inject
	private Provider<MenuXmlIndexer> indexXml;

	@Inject
	private Provider<MenuXmlImporter> importXml;

	@Override
	public EntityReference getReference(Menu data) {
		return EntityTypes.menu.reference(data);
	}

	@Override
	public void indexDependencies(Menu data, EntityReference ref, DependencyIndexer indexer) {
		// One instance is obtained and reused so that getScriptButtonNames reads the names
		// collected by the indexData call on that same instance.
		MenuXmlIndexer menuXmlIndexer = indexXml.get();

		for (EntityReference target : menuXmlIndexer.indexData(data.getMenuXML())) {
			IndexUtils.linkTarget(ref, target, indexer);
		}

		if (!menuXmlIndexer.getScriptButtonNames().isEmpty()) {
			// A warning is added only when at least one script button name was found.
			indexer.addMenuWarning(ref, menuXmlIndexer.getScriptButtonNames());
		}
	}

	@Override
	public void afterImportDependents(EntityReference sourceReference, Menu data, DependencyImporter importer) {

		importXml.get().importData(sourceReference, data::getMenuXML, data::setMenuXML, importer);
	}
}

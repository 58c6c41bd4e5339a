/*
 * Gives a named configuration its graph reference, links it to targets of several entity types,
 * and repairs those links after import. Each type is handled by the handler EntityTypes returns
 * for it, so IDs of different types are linked and remapped by their own rules. After dependents
 * are imported, each link's target ID is rewritten for the target system. Links whose remapping
 * throws are removed, with a warning sent to the import listener when one is set.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.configuration.NamedConfiguration;
import com.dorviza.webcenter.configuration.NamedConfigurationLink;
import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypeHandler;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.importer.ImportEvent;
import com.dorviza.webcenter.graph.loader.INamedConfigurationLoader;
import com.dorviza.webcenter.graph.utils.ImportUtils;
import com.google.inject.Inject;

import java.util.HashSet;
import java.util.Set;

public class NamedConfigurationIndexer implements IIndex<NamedConfiguration>, IImport<NamedConfiguration> {
	@Inject
	INamedConfigurationLoader namedConfigLoader;
		
	@Override
	public EntityReference getReference(NamedConfiguration data) {
		return EntityTypes.namedConfiguration.reference(data);
	}

	@Override
	public void indexDependencies(NamedConfiguration data, EntityReference ref, DependencyIndexer indexer) {
		/* Named configurations use EntityTypeLinks as they reference different EntityTypes */
		for (EntityType type : data.getNamedConfigurationTypes()) {
			// Looked up once per type and reused for every ID of that type.
			EntityTypeHandler<?> handler = EntityTypes.getHandler(type);
			for (String id : data.getNamedConfigurationIDsFor(type)) {
				handler.linkTargetByID(ref, id, indexer);
			}
		}
	}

    @Override
    public void afterImportDependents(EntityReference sourceReference, NamedConfiguration data, DependencyImporter importer) {
    
		/* Named configurations use EntityTypeLinks as they reference different EntityTypes */
		for (EntityType type : data.getNamedConfigurationLinks().getTypes()) {
			EntityTypeHandler<?> handler = EntityTypes.getHandler(type);
			// Failed links are collected here and removed after the loop, so the link collection
			// is not changed while it is being iterated.
			Set<NamedConfigurationLink> linksToDelete = new HashSet<>();
			for (NamedConfigurationLink link : data.getNamedConfigurationLinks().getValues(type)) {
				try {
					ImportUtils.requireTargetIdentifier(handler, link::getTargetID, link::setTargetID, importer, sourceReference);
				} catch (Exception e) {
				    linksToDelete.add(link);
					// The warning is sent only if the source graph holds a node for this type and
					// ID and a listener is present; it names the type and the node's key.
					importer.getSourceGraph().getNode(type, link.getTargetID()).ifPresent(n->importer.getImportListener().ifPresent(l->l.onEvent(ImportEvent.WARNING, sourceReference, String.format("%s <%s> removed from the configuration",type, n.getKey()))));
				}
			}
			if (!linksToDelete.isEmpty()) {
                data.getNamedConfigurationLinks().remove(type, linksToDelete);
			}
		}
    }
    

}

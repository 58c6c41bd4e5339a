/*
 * Answers search-field reference remapping during an import by asking a DependencyImporter where
 * source IDs and names point in the target. Each lookup takes the entity type from the search
 * field's database reference and queries the importer by ID or by key. The instance also exposes
 * the importer and the entity reference being remapped.
 */
package com.dorviza.webcenter.graph.searchconfig;

import com.dorviza.webcenter.graph.DependencyImporter;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.model.io.referenceremapping.SearchDependenciesRemapData;

import java.util.Optional;

public class ImporterDependenciesRemapData extends SearchDependenciesRemapData {

    private DependencyImporter importer = null;

    private EntityReference source = null;

    public ImporterDependenciesRemapData(DependencyImporter importer, EntityReference source) {
        // All three base constructor arguments are null; every lookup below goes through the
        // importer instead.
        super(null, null, null);
        this.importer = importer;
        this.source = source;
    }

    @Override
    public String lookup(SearchFieldDatabaseReference type, String id) {
        // The field must carry an entity type, or get() throws. An unmapped ID falls back to a
        // reference built from nulls.
        Optional<EntityReference> entref = importer.tryGetTargetById(type.getEntityType().get(), id);
        return entref.orElse(new EntityReference(null, null, null)).getId();
    }

    @Override
    public String lookupName(SearchFieldDatabaseReference type, String id) {
        Optional<EntityReference> entref = importer.tryGetTargetById(type.getEntityType().get(), id);
        // Same lookup as lookup(), but returns the target's key (its name) rather than its ID.
        return entref.orElse(new EntityReference(null, null, null)).getKey();
    }

    @Override
    public boolean checkExistsByName(SearchFieldDatabaseReference type, String name) {
        // Only the presence of a target with this key matters; the reference itself is discarded.
        Optional<EntityReference> entref = importer.tryGetTargetByKey(type.getEntityType().get(), name);
        return entref.isPresent();
    }

    @Override
    public Optional<DependencyImporter> getImporter() {
        // Optional.of throws if the importer field is null, so this assumes a non-null importer
        // was passed in.
        return Optional.of(importer);
    }

    @Override
    public EntityReference getRemappingSource() {
        return source;
    }

}

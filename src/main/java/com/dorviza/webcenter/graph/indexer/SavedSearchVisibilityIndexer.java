/*
 * Links a saved-search visibility entry to the company, group and location it names. Each edge is
 * added only when that ID passes IdGenerator.isIDFormat, so an entry can link to none, some or all
 * three.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.savedsearch.visibility.SavedSearchVisibility;
import com.dorviza.webcenter.src.util.IdGenerator;

public class SavedSearchVisibilityIndexer implements IIndex<SavedSearchVisibility> {

    @Override
    public EntityReference getReference(SavedSearchVisibility data) {
        // The reference is built by the savedSearchVisibility entity type from the entry object
        // itself.
        return EntityTypes.savedSearchVisibility.reference(data);
    }

    @Override
    public void indexDependencies(SavedSearchVisibility data, EntityReference ref, DependencyIndexer indexer) {
        if (IdGenerator.isIDFormat(data.getCompanyID())) {
            EntityTypes.company.linkTargetByID(ref, data.getCompanyID(), indexer);
        }
        if (IdGenerator.isIDFormat(data.getGroupID())) {
            EntityTypes.group.linkTargetByID(ref, data.getGroupID(), indexer);
        }
        if (IdGenerator.isIDFormat(data.getLocationID())) {
            EntityTypes.location.linkTargetByID(ref, data.getLocationID(), indexer);
        }
    }
}

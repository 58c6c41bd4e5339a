package com.dorviza.webcenter.graph.indexer.preferences;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.importer.IImport;
import com.dorviza.webcenter.graph.indexer.IIndex;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;

/**
 * Base of the indexers of one global preference type: they index and import the part of the
 * global preferences that their type holds.
 */
public abstract class PreferencesIndexer implements IIndex<GlobalPreferences>, IImport<GlobalPreferences> {

    @Override
    public EntityReference getReference(GlobalPreferences data) {
        return EntityTypes.globalPreferences.reference(data);
    }
}

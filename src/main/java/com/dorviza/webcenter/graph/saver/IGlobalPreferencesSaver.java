package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.importer.ImportData;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;

import java.util.Optional;

/**
 * Global preferences can only be updated; insert and placeholder creation always throw
 * UnsupportedOperationException.
 */
public interface IGlobalPreferencesSaver extends IEntitySaver<GlobalPreferences> {

    /**
     * The saver that writes the part of one preference type.
     */
    IGlobalPreferencesSaver getPreferencesSaver(GlobalPreferenceType type);

    /**
     * Hands the update to the saver of the data's preference type, which overrides this method.
     */
    @Override
    default GlobalPreferences update(GlobalPreferences data, ImportData<GlobalPreferences> existing) throws Exception {
        return getPreferencesSaver(data.getPreferenceType()).update(data, existing);
    }

    // not supported:
    @Override
    default GlobalPreferences insert(GlobalPreferences data) throws Exception {
        throw new UnsupportedOperationException("Cannot insert Global Preferences, only update is possible");
    };

    @Override
    default GlobalPreferences insertPlaceholder(EntityReference ref, Optional<GlobalPreferences> sourceData) throws Exception {
        throw new UnsupportedOperationException("Cannot create a placeholder for a Global Preferences");
    }
}

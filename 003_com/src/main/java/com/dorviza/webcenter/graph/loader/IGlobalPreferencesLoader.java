package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;

import java.util.Optional;

public interface IGlobalPreferencesLoader extends IEntityLoader<GlobalPreferences> {

    @Override
    default Optional<GlobalPreferences> loadKey(String key) {
        return this.load(key);
    }

    @Override
    default Optional<GlobalPreferences> loadId(String id) {
        return this.load(id);
    }

    /**
     * The same lookup serves both keys and ids. The returned Optional is always present. A key
     * that matches no type gives a bare GlobalPreferences with nothing loaded. Both checks run
     * independently, so a key matching both would load both, and DOC_TYPES would be the type kept.
     */
    default Optional<GlobalPreferences> load(String key) {
        GlobalPreferences gp = new GlobalPreferences();
        if (GlobalPreferenceType.matches(GlobalPreferenceType.GENERAL_PREFERENCES, key)) {
            gp.setPreferenceType(GlobalPreferenceType.GENERAL_PREFERENCES);
            loadGeneralPreferences(gp);
        }
        if (GlobalPreferenceType.matches(GlobalPreferenceType.DOC_TYPES, key)) {
            gp.setPreferenceType(GlobalPreferenceType.DOC_TYPES);
            loadDocTypes(gp);
        }
        return Optional.of(gp);

    }


    public void loadGeneralPreferences(GlobalPreferences globalPreferences);

    public void loadDocTypes(GlobalPreferences globalPreferences);

}

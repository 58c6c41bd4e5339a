package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.enums.GlobalPreferenceType;
import com.dorviza.webcenter.profile.defaults.GlobalPreferences;

import java.util.Optional;

public interface IGlobalPreferencesLoader extends IEntityLoader<GlobalPreferences> {

    @Override
    default Optional<GlobalPreferences> loadKey(String key) {
        return this.loadPreferences(key);
    }

    @Override
    default Optional<GlobalPreferences> loadId(String id) {
        return this.loadPreferences(id);
    }

    /**
     * The same lookup serves both keys and ids. The returned Optional is always present. A key
     * that matches no type gives a bare GlobalPreferences with nothing loaded. The loader of the
     * matching type fills its part.
     */
    default Optional<GlobalPreferences> loadPreferences(String key) {
        GlobalPreferences gp = new GlobalPreferences();
        for (GlobalPreferenceType type : GlobalPreferenceType.values()) {
            if (GlobalPreferenceType.matches(type, key)) {
                gp.setPreferenceType(type);
                getPreferencesLoader(type).load(gp);
            }
        }
        return Optional.of(gp);

    }

    /**
     * The loader that fills the part of one preference type.
     */
    IGlobalPreferencesLoader getPreferencesLoader(GlobalPreferenceType type);

    /**
     * Fills the part of this loader's own type; the dispatching loader fills nothing itself.
     */
    default void load(GlobalPreferences globalPreferences) {
    }

}

package com.dorviza.webcenter.tasksplugin;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tasks plugin preferences as stored in preferences.json: the JSON name/value pairs, kept in
 * their file order and written back as they were read.
 */
public class TasksPluginPreferencesData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Object> preferences = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getPreferences() {
        return preferences;
    }

    @JsonAnySetter
    public void setPreference(String name, Object value) {
        preferences.put(name, value);
    }
}

package com.dorviza.webcenter.search.model;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.search.model.instanceconfig.types.SearchInstanceConfig;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Class used to contain the list of active search field instances, whose configuration data use a different format
 * depending on the specific type.
 */
public class SearchInstancedFieldConfiguration implements Serializable {

    private static final long serialVersionUID = 7210002951135311915L;

    private Map<String, SearchInstanceConfig> configurationMap;

    public SearchInstancedFieldConfiguration() {
        clear();
    }

    /**
     * This replaces the map rather than emptying it. Key sets and views handed out earlier keep
     * showing the old content.
     */
    public void clear() {
        configurationMap = new HashMap<String, SearchInstanceConfig>();
    }

    /**
     * Null entries and entries whose field id fails StringUtils.checkForValue are dropped without
     * notice. An entry with an existing field id replaces the earlier one.
     */
    public void addFieldInstanceConfiguration(SearchInstanceConfig entry) {
        if (entry != null && StringUtils.checkForValue(entry.getFieldId()))
            configurationMap.put(entry.getFieldId(), entry);
    }

    /**
     * removes the field id from the configuration if it exists
     * 
     * @param instanceId the unique instance id to remove
     */
    public void removeFieldInstanceConfiguration(String instanceId) {
        configurationMap.remove(instanceId);
    }

    public SearchInstanceConfig getFieldInstanceConfiguration(String instanceFieldId) {
        return configurationMap.get(instanceFieldId);
    }

    /**
     * This is the map's live key set: removing from it removes the configuration. After clear() it
     * no longer reflects this object.
     */
    public Set<String> getInstancedFieldIDs() {
        return configurationMap.keySet();
    }

    /**
     * Will retrieve the highest active instance number for this field id from the configured instance fields
     * 
     * @param fieldId the unique field id to search for
     * @return the max instance number, 0 if no instance of the field is configured
     */
    public int getMaxInstanceNumber(String fieldId) {
        // Example: with ids "size~1", "size~3" and "color~2", the result for "size" is 3. A stored
        // id equal to the bare field id has no tilde and carries no instance number, so it is
        // skipped.
        int max = 0;
        for (String instanceFieldId : this.getInstancedFieldIDs()) {
            if (fieldId.equals(SearchInstancedFieldConfiguration.getFieldIdFromInstanceId(instanceFieldId))) {
                final int tildeIndex = instanceFieldId.indexOf("~");
                if (tildeIndex == -1)
                    continue;
                final int instanceNum = Integer.parseInt(instanceFieldId.substring(tildeIndex + 1));
                if (max < instanceNum)
                    max = instanceNum;
            }
        }
        return max;
    }

    /**
     * Strips the instance number from instance id.
     * The field id is contained as the part before the "~", if this is present. Otherwise the value provided will be the field id
     * 
     * @param instanceId the instance id to strip out the field id
     * @return the field id by itself
     */
    public static String getFieldIdFromInstanceId(String instanceId) {
        // Only the first tilde splits, so "a~b~2" yields "a".
        final int tildeIndex = instanceId.indexOf("~");
        if (tildeIndex == -1)
            return instanceId;
        else {
            return instanceId.substring(0, tildeIndex);
        }
    }

    @SuppressWarnings("unchecked")
    public <T extends SearchInstanceConfig> List<Pair<String, T>> ofType(Class<T> type) {
        List<Pair<String, T>> results = new ArrayList<>();
        for(String instancedFieldId : configurationMap.keySet()) {
            SearchInstanceConfig fieldInstanceConfiguration = getFieldInstanceConfiguration(instancedFieldId);
            // This also matches subclasses of the requested type. The unchecked cast below holds
            // only because of this check.
            if( type.isAssignableFrom(fieldInstanceConfiguration.getClass())) {
                results.add(new Pair<>(instancedFieldId, (T)fieldInstanceConfiguration));
            }
        }

        return results;
    }
    
    /**
     * This is a read-only view that follows later adds and removes until clear() swaps the map.
     */
    public Map<String, SearchInstanceConfig> getValues() {
        if(configurationMap == null) {
            return Collections.emptyMap();
        } else {
            return Collections.unmodifiableMap(configurationMap);
        }
    }
}

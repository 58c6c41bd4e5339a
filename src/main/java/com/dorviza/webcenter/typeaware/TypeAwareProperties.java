package com.dorviza.webcenter.typeaware;

import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Profile default settings held in typed value wrappers. The map holds each wrapper's stored
 * string under its key, so the settings load and save like any TypeAwareProperties: the entries
 * are refreshed from the wrappers before the map is read, and a put of a wrapper's key sets the
 * wrapper.
 */
public abstract class TypeAwareProperties extends com.dorviza.webcenter.shared.util.TypeAwareProperties {

    private static final long serialVersionUID = 1L;

    private transient List<AValueWrapper<?>> valueWrappers;

    /**
     * The wrappers of this object; called once, after the subclass's fields are set.
     */
    protected abstract List<AValueWrapper<?>> initValueWrappers();

    public List<AValueWrapper<?>> getValueWrappers() {
        if (null == valueWrappers)
            valueWrappers = initValueWrappers();
        return valueWrappers;
    }

    private AValueWrapper<?> findWrapper(String key) {
        for (AValueWrapper<?> wrapper : getValueWrappers()) {
            if (wrapper.getKey().equals(key))
                return wrapper;
        }
        return null;
    }

    private void syncFromWrappers() {
        for (AValueWrapper<?> wrapper : getValueWrappers())
            super.put(wrapper.getKey(), wrapper.getDBString());
    }

    @Override
    public Object put(String key, Object value) {
        AValueWrapper<?> wrapper = findWrapper(key);
        if (null != wrapper)
            wrapper.setFromDBString(null == value ? null : value.toString());
        return super.put(key, value);
    }

    @Override
    public Set<String> keySet() {
        syncFromWrappers();
        return super.keySet();
    }

    @Override
    public Set<Map.Entry<String, Object>> entrySet() {
        syncFromWrappers();
        return super.entrySet();
    }

    @Override
    public int size() {
        syncFromWrappers();
        return super.size();
    }
}

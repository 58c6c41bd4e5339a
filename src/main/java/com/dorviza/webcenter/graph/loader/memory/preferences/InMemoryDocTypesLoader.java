package com.dorviza.webcenter.graph.loader.memory.preferences;

import com.dorviza.webcenter.graph.loader.memory.InMemoryGlobalPreferencesLoader;

/**
 * Loader and saver of the document type settings in an in-memory import. The model holds the whole preferences
 * object, so the dispatching loader's load and copy serve this type as they are.
 */
public class InMemoryDocTypesLoader extends InMemoryGlobalPreferencesLoader {
}

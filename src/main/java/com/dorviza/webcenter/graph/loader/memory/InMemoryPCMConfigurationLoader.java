package com.dorviza.webcenter.graph.loader.memory;

/**
 * Loader and saver of the packaging content configuration in an in-memory import. The model holds the whole preferences
 * object, so the dispatching loader's load and copy serve this type as they are.
 */
public class InMemoryPCMConfigurationLoader extends InMemoryGlobalPreferencesLoader {
}

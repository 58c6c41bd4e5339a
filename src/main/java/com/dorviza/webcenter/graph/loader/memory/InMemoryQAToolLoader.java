/*
 * Answers QA tool lookups from the in-memory model under QA_TOOL; it implements only a loader
 * interface and defines no copy step.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.src.qatools.QATool;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IQAToolLoader;

/**
 * Loads QATool objects from the in-memory model.
 */
public class InMemoryQAToolLoader extends InMemoryLoader<QATool> implements IQAToolLoader {
    @Override
    protected EntityType getType() {
        return EntityType.QA_TOOL;
    }
}

/*
 * Collects the outcome of a graph cleanup pass as two lists, errors and downgrades. Each lists the
 * affected node, the node that led to it, and a message. Lists are created on the first add, and
 * getters return an empty immutable list until then.
 */
package com.dorviza.webcenter.coldstorage.indexer.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GraphCleanupResult {
    private List<GraphAction> errors;
    private List<GraphAction> downgrades;

    public List<GraphAction> getErrors() {
        return errors == null ? Collections.emptyList() : errors;
    }

    public List<GraphAction> getDowngrades() {
        return downgrades == null ? Collections.emptyList() : downgrades;
    }

    public void addDowngrade(GraphAction action) {
        if (downgrades == null)
            downgrades = new ArrayList<>();
        downgrades.add(action);
    }

    public void addError(GraphAction action) {
        if (errors == null)
            errors = new ArrayList<>();
        errors.add(action);
    }

    /**
     * target is the node whose action was changed, and reason is the node credited with causing
     * it.
     */
    public static record GraphAction(IndexGraphNode target, IndexGraphNode reason, String message) {}
}

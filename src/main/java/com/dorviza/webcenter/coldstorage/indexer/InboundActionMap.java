/*
 * Chooses the handler for an inbound link: first by the link's source column, then by the linked
 * table, then a default. A `Builder` fills the lookup maps lazily, and a map that was never filled
 * is treated as having no entries.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.qdsl.core.columns.ObjectIDColumn;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.state.IndexState;

import java.util.HashMap;
import java.util.Map;

public class InboundActionMap {

    /**
     * Keyed by qualified column name, so lookups compare `link.sourceColumn().qualifiedName()`
     * against the name stored by `Builder.add`.
     */
    private Map<String, InboundAction> columnActions;
    private Map<TableSpecification, InboundAction> tableActions;
    private InboundAction defaultAction;


    // Column actions take precedence over table actions, then the default action
    public boolean handle(InboundEntry link, IndexState state) {
        if (columnActions != null) {
            var action = columnActions.get(link.sourceColumn().qualifiedName());
            if (action != null)
                return action.handle(link, state);
        }
        if (tableActions != null) {
            var action = tableActions.get(link.tableReference());
            if (action != null)
                return action.handle(link, state);
        }
        // With no matching entry and no default, the link counts as not handled.
        return defaultAction != null ? defaultAction.handle(link, state) : false;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * The builder mutates this one instance, and `build` returns it as is, so adds made after
         * `build` still change the map.
         */
        InboundActionMap result = new InboundActionMap();

        public Builder add(ObjectIDColumn source, InboundAction action) {
            if (result.columnActions == null) {
                result.columnActions = new HashMap<>();
            }
            // Adding the same column or table twice keeps only the later action.
            result.columnActions.put(source.qualifiedName(), action);
            return this;
        }

        public Builder add(TableSpecification source, InboundAction action) {
            if (result.tableActions == null) {
                result.tableActions = new HashMap<>();
            }
            result.tableActions.put(source, action);
            return this;
        }

        public Builder withDefaultAction(InboundAction action) {
            result.defaultAction = action;
            return this;
        }

        public InboundActionMap build() {
            return result;
        }


    }
}

/*
 * Gives the priority queue a filter that says how to read a LoadAction: UPDATE actions count as id
 * actions and expose their itemIds and queueName, and id collections are wrapped back into UPDATE
 * actions.
 */
package com.dorviza.webcenter.search12.loadactions;

import com.dorviza.webcenter.async.queues.GenericQueueWithPriorityIDBitMap;

import java.util.Collection;

/**
 * Builder to help create the filter based on the loadAction data object.
 *
 */
public class LoadActionFilterBuilder {

    public static GenericQueueWithPriorityIDBitMap.Filter<LoadAction> buildLoadActionFilter() {
        return new GenericQueueWithPriorityIDBitMap.Filter<LoadAction>() {

            @Override
            public boolean isIDAction(LoadAction action) {
                return action.type == ActionType.UPDATE;
            }

            @Override
            public Collection<String> idCollection(LoadAction action) {
                return action.itemIds;
            }

            @Override
            public LoadAction wrap(Collection<String> collection) {
                // A wrapped action has a null queue name and isFullRebuild false, whatever the
                // action it came from.
                return new LoadAction(collection, null);
            }

            @Override
            public String queueName(LoadAction action) {
                return action.queueName;
            }
        };
    }

}

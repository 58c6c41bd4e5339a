/*
 * Answers workflow-dependency lookups from the injected in-memory model by building the task
 * type's reference and returning every reference reached by its outgoing graph edges.
 */
package com.dorviza.webcenter.graph.indexer.memory;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.IMemoryModel;
import com.dorviza.webcenter.graph.indexer.IWorkflowIndexer;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.google.inject.Inject;

import java.util.List;
import java.util.stream.Collectors;

public class InMemoryWorkflowIndexer implements IWorkflowIndexer {

    @Inject
    private IMemoryModel datamodel;

    public InMemoryWorkflowIndexer() {
    }

    @Override
    public List<EntityReference> getWorkflowDependencies(WcTaskType taskType) {
        // The targets are not filtered by entity type, so any outgoing target of the task type
        // appears in the list.
        return datamodel
                .getGraph()
                .outgoing(EntityTypes.taskType.reference(taskType))
                .collect(Collectors.toList());
    }
}

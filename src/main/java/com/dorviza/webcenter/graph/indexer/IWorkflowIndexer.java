package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.WcTaskType;

import java.util.List;

/**
 * Implementations find workflows through the graph node of a task type.
 */
public interface IWorkflowIndexer {

    /// Get the workflows which are connected with the givin TaskType
    List<EntityReference> getWorkflowDependencies(WcTaskType taskType);

}

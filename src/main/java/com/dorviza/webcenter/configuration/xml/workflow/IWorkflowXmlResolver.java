package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.EntityGraph;

/**
 * Rewrites the workflow XML of a task type or task so the objects it refers to are named by the
 * nodes of the given graph.
 */
public interface IWorkflowXmlResolver {

	byte[] resolveWorkflow(String taskTypeID, byte[] workflowXML, EntityGraph graph);
}

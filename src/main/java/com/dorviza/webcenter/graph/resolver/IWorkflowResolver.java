package com.dorviza.webcenter.graph.resolver;

import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.src.root.WcTaskType;

/**
 * {@link IWorkflowResolver} reads the (graph) model and returns the workflow XML.
 */
public interface IWorkflowResolver {
	/**
	 * Resolve the workflow XML.
	 * 
	 * 
	 * @param wfDefinition	The workflow model.
	 * @param graph					The graph that contains the workflow.
	 * @return 							The resolved workflow XML
	 */
	byte[] resolveWorkflow(WcTaskType wfDefinition, EntityGraph graph);
}

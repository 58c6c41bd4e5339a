package com.dorviza.webcenter.graph.resolver;

import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.src.root.WcTaskType;

/**
 * {@link InMemoryWorkflowResolver#resolveWorkflow(WcTaskType, EntityGraph)} simply returns the <code>workflowXML</code> field of the datamodel.
 */
public class InMemoryWorkflowResolver implements IWorkflowResolver {

	@Override
	public byte[] resolveWorkflow(WcTaskType entity, EntityGraph graph) {
		// The graph is not consulted; whatever the task type holds, including null, is returned.
		return entity.getWorkflowXML();
	}

}

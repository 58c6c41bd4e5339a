package com.dorviza.webcenter.configuration.xml.workflow.impl;

import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlResolver;
import com.dorviza.webcenter.graph.EntityGraph;

/**
 * Leaves the workflow XML of the in-memory model as it is, as InMemoryWorkflowImporter does.
 */
public class InMemoryWorkflowResolver implements IWorkflowXmlResolver {

    @Override
    public byte[] resolveWorkflow(String taskTypeID, byte[] workflowXML, EntityGraph graph) {
        return workflowXML;
    }
}

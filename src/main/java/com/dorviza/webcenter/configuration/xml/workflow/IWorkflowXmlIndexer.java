package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.BaseObject;

import java.util.Collection;

/**
 * Finds the objects the workflow XML of a task type or task depends on.
 */
public interface IWorkflowXmlIndexer {

	Collection<EntityReference> getWorkflowDependencies(byte[] workflowXML, BaseObject owner);
}

/*
 * Adapts a workflow XML document for a task type by handing it, with a loader over the given
 * entity graph, to the workflow engine's dependency resolution and returning the adapted bytes.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.wfe.WFEngineDependencyHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

public class WorkflowXmlResolver implements IWorkflowXmlResolver {
    @Override
    public byte[] resolveWorkflow(String taskTypeID, byte[] workflowXML, EntityGraph graph) {
        // Null or empty input comes back unchanged and never reaches the engine.
        if (workflowXML == null || workflowXML.length == 0)
            return workflowXML;

        try {
            return WFEngineDependencyHandler.resolveWorkflowXML(workflowXML, taskTypeID, new GraphItemLoader(graph))
                    .getAdaptedDocumentBytes();
        } catch (Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}

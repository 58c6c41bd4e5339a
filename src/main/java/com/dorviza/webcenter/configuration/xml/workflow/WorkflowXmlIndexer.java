/*
 * Lists the objects a workflow XML depends on by handing its bytes to the workflow engine's
 * dependency handler and returning that handler's result.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.BaseObject;
import com.dorviza.webcenter.wfe.WFEngineDependencyHandler;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Collection;
import java.util.Collections;

/**
 * The objects a workflow refers to, as the workflow engine lists them.
 */
public class WorkflowXmlIndexer implements IWorkflowXmlIndexer {

    @Override
    public Collection<EntityReference> getWorkflowDependencies(byte[] workflowXML, BaseObject owner) {
        // Null or empty XML returns an empty list without calling the engine.
        if (workflowXML == null || workflowXML.length == 0) {
            return Collections.emptyList();
        }
        try {
            return WFEngineDependencyHandler.listWorkflowDependencies(workflowXML);
        } catch (Exception e) {
            // Any failure from the engine, checked or unchecked, is rethrown with the
            // unknown-exception tag.
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
    }
}

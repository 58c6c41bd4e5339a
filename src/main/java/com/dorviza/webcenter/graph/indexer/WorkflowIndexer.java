/*
 * Extracts the entity references a task type's workflow depends on. The workflow XML is scanned
 * for dependency strings, and each one is decoded into an optional reference. Strings that decode
 * to an empty Optional are dropped instead of failing the call.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.src.root.WcTaskType;
import com.dorviza.webcenter.wfe.WFEngineDependencyHandler;
import com.dorviza.webcenter.wfe.WFEngineTNameLoader;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class WorkflowIndexer implements IWorkflowIndexer {
	
	/* (non-Javadoc)
	 * @see com.dorviza.webcenter.graph.indexer.IWorkflowIndexer#getWorkflowDependencies(com.dorviza.webcenter.src.root.WcTaskType)
	 */
	@Override
	public List<EntityReference> getWorkflowDependencies(final WcTaskType taskType) {
		try {
			return WFEngineDependencyHandler.checkWorkflowDependencies(taskType.getWorkflowXML())
					.stream()
					.map(WFEngineTNameLoader.WorkflowDependency::decodeString)
					.flatMap(Optional::stream)
					.collect( Collectors.toList() );
		}
		catch (final Exception e) {
			// Any failure, whether in the scan or in decoding, and checked or unchecked, is
			// rethrown as an unknown-exception remote error that wraps the cause.
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
		}
	}
	
}

/*
 * In-memory indexer module built over a given memory model; it overrides only the workflow
 * resolver hook, which returns WorkflowXmlResolver.
 */
package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.configuration.xml.workflow.IWorkflowXmlResolver;
import com.dorviza.webcenter.configuration.xml.workflow.WorkflowXmlResolver;
import com.dorviza.webcenter.graph.IMemoryModel;

public class FileBasedIndexerModule extends InMemoryIndexerModule {

	public FileBasedIndexerModule(IMemoryModel datamodel) {
		super(datamodel);
	}

	@Override
	protected Class<? extends IWorkflowXmlResolver> getWorkflowResolverClass() {

		return WorkflowXmlResolver.class;
	}

}

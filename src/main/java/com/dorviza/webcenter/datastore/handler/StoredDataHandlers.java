/*
 * Declares the data store's two handlers, for workflow version XML and workflow report XML. Each
 * pairs a type name with the class that DataTypeHandler.tryCast checks against and converts to.
 */
package com.dorviza.webcenter.datastore.handler;

import com.dorviza.webcenter.datastore.data.StoredWorkflowReport;
import com.dorviza.webcenter.datastore.data.StoredWorkflowVersion;

/**
 * The kinds of data the data store holds.
 */
public final class StoredDataHandlers {

	public static final DataTypeHandler<StoredWorkflowVersion> WORKFLOW_VERSION =
			new DataTypeHandler<>("WorkflowVersion", StoredWorkflowVersion.class);

	public static final DataTypeHandler<StoredWorkflowReport> WORKFLOW_REPORT =
			new DataTypeHandler<>("WorkflowReport", StoredWorkflowReport.class);

	private StoredDataHandlers() {
	}
}

/*
 * Binds the report handler to the no-dependency base, so reports get no outgoing edges.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.WcReport;

/**
 * Indexes and imports reports.
 */
public class ReportIndexer extends NoDependencyIndexer<WcReport> {

	public ReportIndexer() {
		super(EntityTypes.report);
	}
}

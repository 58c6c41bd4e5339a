/*
 * Default IndexState holding a traversal's stack, stats and graph, created with the instance and
 * returned as the same objects by each getter. configureTableFilter stores a per-table predicate
 * on reference keys, which enterReference applies; a table with no predicate lets every reference
 * through. Strict is false until setStrict is called, and acceptData accepts every record.
 */
package com.dorviza.webcenter.coldstorage.indexer.state;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexStack;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexStats;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraph;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class DefaultIndexState implements IndexState {

	private Map<TableSpecification, Predicate<String>> acceptReference = new HashMap<>();
	private final IndexStack                           stack           = new IndexStack();
	private final IndexStats                           stats           = new IndexStats();
	private final IndexGraph                           graph           = new IndexGraph();
	private boolean									   strict;

	public void configureTableFilter(TableSpecification table, Predicate<String> filter) {
		// A second filter for the same table replaces the first, since the map holds one predicate
		// per table.
		acceptReference.put(table, filter);
	}


	@Override
	public boolean enterReference( TableReference reference) {
		// Example: with a filter key -> key.startsWith("7") on WC_REPORTS, a WC_REPORTS reference
		// keyed "42" is refused, while a WC_STATUSES reference passes because no predicate is
		// stored for it.
		final Predicate<String> predicate = acceptReference.get(reference.table());
		if (predicate != null) {
			return predicate.test(reference.key());
		} else {
			return true;
		}
	}
		
	public void setStrict(boolean strict) {
		this.strict = strict;
	}
	
	@Override
	public boolean strict() {
		return strict;
	}

	@Override
	public IndexGraph getGraph() {
		return graph;
	}

	@Override
	public IndexStats getStats() {
		return stats;
	}

	@Override
	public IndexStack getStack() {
		return stack;
	}

	@Override
	public boolean acceptData(TableSpecification table, QRecord data, OffloadAction action) {
		return true;
	}
}

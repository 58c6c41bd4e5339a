/*
 * Contract for the state shared across one indexing pass: a strict flag, acceptance checks for
 * references and for records, and the stack, stats and graph it exposes.
 */
package com.dorviza.webcenter.coldstorage.indexer.state;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexStack;
import com.dorviza.webcenter.coldstorage.indexer.data.IndexStats;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraph;
import com.dorviza.webcenter.coldstorage.qdsl.data.QRecord;

public interface IndexState {
	
	boolean strict();

	/**
	 * Unless an implementation overrides this, every reference is entered.
	 */
	default boolean enterReference(TableReference reference) {
		return true;
	}
	
	boolean acceptData(TableSpecification table, QRecord data, OffloadAction action);
	
	IndexStack getStack();
	
	IndexStats getStats();
	
	IndexGraph getGraph();
}

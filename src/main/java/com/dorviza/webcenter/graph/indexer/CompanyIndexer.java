package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.src.root.Company;

/**
 * Indexes and imports companies (the import maps them onto the target's, it writes none).
 */
public class CompanyIndexer extends NoDependencyIndexer<Company> {

	public CompanyIndexer() {
		super(EntityTypes.company);
	}
}

package com.dorviza.webcenter.search.model.visitors;

/**
 * Implemented by instance configuration objects that can visit their references to other entities.
 */
public interface VisitableConfig {

	/**
	 * Visits the dependants to other entities.
	 * @param collector the collector receiving the references
	 */
	void visit(EntityCollector collector);

}

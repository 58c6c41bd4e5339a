package com.dorviza.webcenter.hacks;

/**
 * Access to the id sequences without a compile time dependency on the bean that keeps them
 * (com.dorviza.webcenter.sql.IdGeneratorBean).
 */
public interface IdGeneratorAPI {

	/**
	 * Reserves and returns the next index of the counter column fieldName of table Sites for the
	 * site.
	 */
	int getNextAvailibleIndex(int siteId, String fieldName);
}

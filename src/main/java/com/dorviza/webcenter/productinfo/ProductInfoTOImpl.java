/*
 * Mutable holder for the counts. The map starts as an empty HashMap, and the getter returns that
 * same map. The setter stores the given reference as it is, so setting null makes the getter
 * return null.
 */
package com.dorviza.webcenter.productinfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The product information ProductInfoFacadeTM returns.
 */
public class ProductInfoTOImpl implements IProductInfoTO {

	private static final long serialVersionUID = 1L;

	private long numberOfProjects;
	private Map<String, Long> numberOfDocumentsMap = new HashMap<>();

	@Override
	public long getNumberOfProjects() {
		return numberOfProjects;
	}

	public void setNumberOfProjects(long numberOfProjects) {
		this.numberOfProjects = numberOfProjects;
	}

	@Override
	public Map<String, Long> getNumberOfDocumentsMap() {
		return numberOfDocumentsMap;
	}

	public void setNumberOfDocumentsMap(Map<String, Long> numberOfDocumentsMap) {
		this.numberOfDocumentsMap = numberOfDocumentsMap;
	}
}

package com.dorviza.webcenter.productinfo;

import java.io.Serializable;
import java.util.Map;

/**
 * Usage figures of an installation: how many projects it holds and how many documents of each
 * document type.
 */
public interface IProductInfoTO extends Serializable {

	long getNumberOfProjects();

	/**
	 * Document counts by document type name; several types may be counted under one name.
	 */
	Map<String, Long> getNumberOfDocumentsMap();
}

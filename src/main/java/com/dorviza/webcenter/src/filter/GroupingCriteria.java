package com.dorviza.webcenter.src.filter;

import java.io.Serializable;
import java.util.List;

/**
 * A bracketed group of criteria inside a criteria list: Filter joins the members with the internal
 * connector and the group with the rest of the list with the external one (Parameters.Connector).
 */
public class GroupingCriteria extends Criteria implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<Criteria> _criteriaList;
	private final int _internalConnector;
	private final int _externalConnector;

	public GroupingCriteria(List<Criteria> criteriaList, int internalConnector, int externalConnector) {
		_criteriaList = criteriaList;
		_internalConnector = internalConnector;
		_externalConnector = externalConnector;
	}

	public List<Criteria> getCriteriaList() {
		return _criteriaList;
	}

	public int getInternalConnector() {
		return _internalConnector;
	}

	public int getExternalConnector() {
		return _externalConnector;
	}
}

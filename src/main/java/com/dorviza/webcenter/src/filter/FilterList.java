package com.dorviza.webcenter.src.filter;

import java.io.Serializable;
import java.util.Vector;

/**
 * A criteria list with the connector that joins its members (Parameters.Connector, AND by
 * default), handed to loaders that build a Filter from both.
 */
public class FilterList implements Serializable {

	private static final long serialVersionUID = 1L;

	private Vector<Criteria> _criteria;
	private int _connector = Parameters.Connector.AND;

	public Vector<Criteria> get_criteria() {
		return _criteria;
	}

	public void set_criteria(Vector<Criteria> criteria) {
		_criteria = criteria;
	}

	public int get_connector() {
		return _connector;
	}
}

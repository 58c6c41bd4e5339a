package com.dorviza.wcr.qdsl.core.tables.data;

import java.util.List;

/** Definition of a check constraint that restricts a column to a list of values. */
public class QConstraint<T> {

	/**
	 * Name of the constraint; may be null.
	 */
	private final String name;

	/**
	 * The values the column accepts.
	 */
	private final List<T> values;

	public QConstraint(final String name, final List<T> values) {
		this.name = name;
		this.values = values;
	}

	public String name() {
		return this.name;
	}

	public List<T> getValues() {
		return this.values;
	}
}

package com.dorviza.webcenter.renderfw.queryparser;

/**
 * How strongly the parts of a query bind, from a single term (binds most) to the whole query. A
 * part is put in brackets when it binds no stronger than the operator around it, e.g. an OR group
 * inside an AND group.
 */
public enum QueryOperatorPriority {
	TERM(0),
	NOT(1),
	AND(2),
	OR(3),
	ROOT(4);

	public final int priority;

	QueryOperatorPriority(int priority) {
		this.priority = priority;
	}
}

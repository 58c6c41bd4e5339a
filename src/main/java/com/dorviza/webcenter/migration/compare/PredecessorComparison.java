package com.dorviza.webcenter.migration.compare;

import com.dorviza.webcenter.src.root.WcTaskRelation;

import java.util.Collection;
import java.util.Collections;

/**
 * Predecessors of two tasks are paired by the predecessor's id, which is all a relation holds
 * besides its own task, so a paired predecessor is equal; one on one side only is local or remote.
 */
public class PredecessorComparison extends ConfigComparison<WcTaskRelation> {

	public static final Collection<String> fields = Collections.emptyList();

	public PredecessorComparison(WcTaskRelation source, WcTaskRelation target) {
		super(source, target);
	}

	@Override
	public void compare(WcTaskRelation obj1, WcTaskRelation obj2) {
	}
}

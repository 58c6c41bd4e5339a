/*
 * A directed edge meaning source needs target; soft and delayed foreign keys do not hold back
 * table ordering.
 */
package com.dorviza.wcr.db.definition.graph;

public record DependencyEdge(Dependency source, Dependency target, boolean soft,
		boolean delayed) {
}

/*
 * Models a directed edge between two entity references, with a mutable set of edge types attached.
 * Equality, hashing and ordering use only the source and target. As a result, two edges between
 * the same pair are equal whatever types they carry. The static hasTarget builds a stream filter
 * that tests each edge's target against an entity type.
 */
package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nonnull;

public class EntityEdge implements Comparable<EntityEdge>, Serializable {
	private static final long serialVersionUID = 1L;
	 
	private final EntityReference source;
	private final EntityReference target;
	/**
	 * Starts empty, and getTypes hands out this live set, so changes made through it change the
	 * edge.
	 */
	private EnumSet<EdgeType> types;

	public EntityEdge(@Nonnull EntityReference source, @Nonnull EntityReference target) {
		this.types = EnumSet.noneOf(EdgeType.class);
		this.source = source;
		this.target = target;
	}

	public boolean hasType(EdgeType edgeType) {
		return types.contains(edgeType);
	}

	/**
	 * Returns this so calls can chain, as in edge.addType(a).addType(b).
	 */
	public EntityEdge addType(EdgeType edgeType) {
		types.add(edgeType);
		return this;
	}
	
	public Set<EdgeType> getTypes() {
		return types;
	}

	public EntityReference getSource() {
		return source;
	}

	public EntityReference getTarget() {
		return target;
	}

	/**
	 * Types are left out so that the hash agrees with equals.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(source, target);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityEdge other = (EntityEdge) obj;
		return Objects.equals(source, other.source) && Objects.equals(target, other.target);
	}

	/**
	 * Orders by source first and falls back to the target only when the sources compare equal.
	 */
	@Override
	public int compareTo(EntityEdge o) {
		int ss = source.compareTo(o.source);
		if (ss != 0) {
			return ss;
		}
		return target.compareTo(o.target);
	}
	
	public static Predicate<EntityEdge> hasTarget(EntityType type) {
		return edge -> type.test(edge.getTarget());
	}
}

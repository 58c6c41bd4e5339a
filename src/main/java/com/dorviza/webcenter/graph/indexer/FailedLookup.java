/*
 * Records one target reference that could not be resolved, together with a severity, an optional
 * message and the references that pointed at it. The target's key and ID can be filled in later,
 * but only while still null. The level can be raised to SEVERE but never lowered back, and sources
 * accumulate in a sorted set. Ordering, equality and hashing use only the target and the level.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityReference;

import java.io.Serializable;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

/**
 * Keeps track of a failed lookup
 *
 */
public class FailedLookup implements Comparable<FailedLookup>, Serializable {
	private static final long serialVersionUID = 1L;
	private EntityReference target;
	public enum Level {
		SEVERE,
		WARNING
	}
	/**
	 * Every lookup starts as a warning until updateLevel raises it.
	 */
	private Level level = Level.WARNING;
	private Set<EntityReference> sources;
	private String message;

	public FailedLookup(EntityReference target) {
		this.target = target;
	}
	public FailedLookup(EntityReference target, String message) {
		this.target = target;
		this.message = message;
	}
	/**
	 * Builds a new EntityReference instead of changing the existing one; a key already present is
	 * kept.
	 */
	public void updateKey(String key) {
		if(target.getKey() == null)
			target = new EntityReference(key, target.getType(), target.getId());
	}
	
	public void updateId(String id) {
		if(target.getId() == null)
			target = new EntityReference(target.getKey(), target.getType(), id);
	}
	public EntityReference getTarget() {
		return target;
	}
	public Level getLevel() {
		return level;
	}
		
	/**
	 * Updates the level of the failed lookup.
	 * <strong>Higher levels will override lower levels, lower levels will not override higher levels.</strong>
	 * @param level The new level, silently ignored if it is lower than the current level
	 */
	public void updateLevel(Level level) {
		if(level == null)
			throw new NullPointerException();
		if(level == Level.WARNING && this.level == Level.SEVERE)
			return;
		this.level = level;
	}
	
	public void addSource(EntityReference source) {
		if(source == null)
			return;
		// The TreeSet is created on the first non-null source, so getSources returns an empty set
		// until then; sources are ordered by EntityReference's natural ordering.
		if(sources == null)
			sources = new TreeSet<>();
		sources.add(source);
	}
	public Set<EntityReference> getSources() {
		if(sources == null)
			return Collections.emptySet();
		return sources;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	@Override
	public int compareTo(FailedLookup o) {
		int r = this.target.compareTo(o.getTarget());
		if(r != 0)
			return r;
		// Ties on target compare by level ordinal, so SEVERE (0) sorts before WARNING (1) for the
		// same target.
		return level.ordinal() - o.level.ordinal();
	}
	@Override
	public int hashCode() {
		return Objects.hash(level, target);
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FailedLookup other = (FailedLookup) obj;
		return level == other.level && Objects.equals(target, other.target);
	}
}

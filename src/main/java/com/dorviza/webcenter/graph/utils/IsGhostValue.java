/*
 * Builds a predicate that flags attribute values as ghosts: null values, values whose attribute id
 * is outside a set gathered from the graph, document-reference values without references, and
 * other values with no string content. The two factories gather that set from a task type's
 * outgoing SPECIFICATION edges to attributes, or from all attribute targets of a category's
 * outgoing edges, storing both id and key of each attribute.
 */
package com.dorviza.webcenter.graph.utils;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.graph.DependencyIndexer;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityEdge;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.src.root.BaseAttrValue;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

public class IsGhostValue<A extends BaseAttrValue> implements Predicate<A>
{
	
	/**
	 * Holds ids and keys together, so test matches an attribute id against either; it is empty
	 * when the reference is absent, which makes every non-null value a ghost.
	 */
	private final Set<String> matchingAttributes;
	
	public static <A extends BaseAttrValue> IsGhostValue<A> fromTaskType(Optional<EntityReference> taskTypeReference, DependencyIndexer indexer)
	{
		Set<String> matchingAttributes = new HashSet<>();
		
		taskTypeReference.ifPresent(t -> indexer.getGraph().outgoingEdges(t)
				.filter(r -> r.getTarget().getType() == EntityType.ATTRIBUTE && r.hasType(EdgeType.SPECIFICATION))
				.map(EntityEdge::getTarget)
				.forEach(att -> {
					matchingAttributes.add(att.getId());
					matchingAttributes.add(att.getKey());
					}));
		
		return new IsGhostValue<>(matchingAttributes);
	}
	
	public static <A extends BaseAttrValue> IsGhostValue<A> fromCategory(Optional<EntityReference> categoryReference, DependencyIndexer indexer)
	{
		Set<String> matchingAttributes = new HashSet<>();
		
		categoryReference.ifPresent(cat -> indexer.getGraph().outgoing(cat)
				.filter(EntityType.ATTRIBUTE)
				.forEach(att -> {
					matchingAttributes.add(att.getId());
					matchingAttributes.add(att.getKey());
					}));
		
		return new IsGhostValue<>(matchingAttributes);
	}
	
	private IsGhostValue(Set<String> matchingAttributes)
	{
		this.matchingAttributes = matchingAttributes;
	}
	
	@Override
	public boolean test(A attribute)
	{
		if (attribute == null) { return true; }
		if (matchingAttributes != null && !matchingAttributes.contains(attribute.getAttributeID())) { return true; }
		// Document-reference values are judged by their references, not by their string content.
		if (attribute.isDocRefValueType()) { return !attribute.hasDocReferences(); }
		return !StringUtils.checkForValue(attribute.getValueAsString());
	}
}

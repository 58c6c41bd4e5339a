/*
 * Stores an entity graph as nodes grouped by entity type and id, plus two adjacency maps holding
 * the same edge objects. The outgoing map is keyed source, then target; the incoming map is keyed
 * target, then source. addNode and addEdge intern references through getNode(ref, true): the first
 * reference stored for a type and id becomes the canonical one, later calls get it back, and
 * idCache records it. removeNode drops the node, removes its edges from both maps and removes it
 * from idCache. Edge lookups resolve both ends to their stored nodes before touching the adjacency
 * maps.
 */
package com.dorviza.webcenter.graph;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.stream.Stream;

public class EntityGraph implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Maps each type to an id-to-reference map; a type's inner map is created on the first node of
	 * that type and is not removed when its last node goes.
	 */
	private EnumMap<EntityType, Map<String, EntityReference>> nodes;
	/**
	 * Any edge held at outgoing[s][t] is also held at incoming[t][s]; the inner TreeMaps yield
	 * neighbours in EntityReference order.
	 */
	private Map<EntityReference, Map<EntityReference, EntityEdge>> outgoing;
	private Map<EntityReference, Map<EntityReference, EntityEdge>> incoming;
	public final IdCache idCache;

	public EntityGraph() {
		nodes = new EnumMap<>(EntityType.class);
		outgoing = new HashMap<>();
		incoming = new HashMap<>();
		idCache = new IdCache();
	}

	/**
	 * Returns the stored instance with the same type and id, which may be a different object from
	 * the argument.
	 */
	public Optional<EntityReference> getNode(EntityReference node) {
		return Optional.ofNullable(getNode(node, false));
	}

	public Optional<EntityReference> getNode(EntityType type, String objectId) {
		Map<String, EntityReference> typeMap = nodes.get(type);
		if (typeMap == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(typeMap.get(objectId));
	}
	
	/**
	 * The node of the type whose key is the one given, as a resolved graph names its nodes.
	 */
	public Optional<EntityReference> getNodeByKey(EntityType type, String key) {
		Map<String, EntityReference> typeMap = nodes.get(type);
		if (typeMap == null) {
			return Optional.empty();
		}
		// Scans every node of the type; if several share the key, the first found in hash-map
		// order wins.
		return typeMap.values().stream().filter(node -> Objects.equals(node.getKey(), key)).findFirst();
	}

	public void removeNode(EntityReference node) {
		Map<String, EntityReference> typeMap = nodes.get(node.getType());
		if (typeMap == null) {
			return;
		}
		// Removal is by id, so an equal-id reference that is not the stored instance still removes
		// the stored node.
		EntityReference existingNode = typeMap.remove(node.getId());
		if (existingNode == null) {
			// was not there 
			return;
		}
		// clean up all edges in which this node was involved
		removeAllEdges(existingNode);
		idCache.removeReference(existingNode);
	}

	/**
	 * Removes the node's own adjacency maps, then deletes the node from each neighbour's opposite
	 * map; emptied neighbour maps stay in place.
	 */
	private void removeAllEdges(EntityReference node) {
		Map<EntityReference, EntityEdge> outgoingEdges = outgoing.remove(node);
		if (outgoingEdges != null) {
			for (EntityEdge outgoingRemoved : outgoingEdges.values()) {
				Map<EntityReference, EntityEdge> incomingMap = incoming.get(outgoingRemoved.getTarget());
				if (incomingMap != null) {
					incomingMap.remove(node);
				}
			}
		}
		Map<EntityReference, EntityEdge> incomingEdges = incoming.remove(node);
		if (incomingEdges != null) {
			for (EntityEdge incomingRemoved : incomingEdges.values()) {
				Map<EntityReference, EntityEdge> outgoingMap = outgoing.get(incomingRemoved.getSource());
				if (outgoingMap != null) {
					outgoingMap.remove(node);
				}
			}
		}
	}

	/**
	 * With create false, a missing type or id yields null and nothing changes. With create true,
	 * the argument is stored as canonical and returned. If a node with that id already exists, the
	 * stored one is returned instead, e.g. adding a second reference with the same id returns the
	 * first.
	 */
	protected EntityReference getNode(EntityReference node, boolean create) {
		EntityReference actual;
		Map<String, EntityReference> typeMap = nodes.get(node.getType());
		if (typeMap == null) {
			if (!create) {
				return null;
			}
			typeMap = new HashMap<>();
			nodes.put(node.getType(), typeMap);
		}

		actual = typeMap.get(node.getId());
		if (actual == null) {
			if (!create) {
				return null;
			}
			actual = node;
			typeMap.put(node.getId(), actual);
			idCache.mapId(node.getId(), actual);
		}
		return actual;
	}
	
	public EntityReference addNode(EntityReference node) {
		return getNode(node, true);
	}
	
	public EntityEdge addEdge(EntityReference source, EntityReference target) {
		return addEdge(source, target, null);
	}

	/**
	 * Missing ends are added as nodes. If an edge from s to t already exists, it is returned
	 * unchanged, and edgeType is not added to it. To give an existing edge a further type, call
	 * addType on the returned edge.
	 */
	public EntityEdge addEdge(EntityReference source, EntityReference target, EdgeType edgeType) {
		EntityReference s = getNode(source, true);
		EntityReference t = getNode(target, true);
		EntityEdge edge = new EntityEdge(s, t);
		if (edgeType != null) {
			edge.addType(edgeType);
		}
		Map<EntityReference, EntityEdge> outgoingMap = outgoing.computeIfAbsent(s, ref -> new TreeMap<>());
		Map<EntityReference, EntityEdge> incomingMap = incoming.computeIfAbsent(t, ref -> new TreeMap<>());
		// Putting the incoming entry inside the mapping function means both maps are written only
		// when the edge is new, keeping the two sides identical.
		return outgoingMap.computeIfAbsent(t, ref -> {
			incomingMap.put(edge.getSource(), edge);
			return edge;
		});
	}

	public boolean removeEdge(EntityReference source, EntityReference target) {
		EntityReference sourceActual = getNode(source, false);
		if (sourceActual == null) {
			return false;
		}
		EntityReference targetActual = getNode(target, false);
		if (targetActual == null) {
			return false;
		}
		Map<EntityReference, EntityEdge> outgoingMap = outgoing.get(sourceActual);
		Map<EntityReference, EntityEdge> incomingMap = incoming.get(targetActual);

		// Both removals run before the result is combined, so each side is cleared; true means at
		// least one side held the edge.
		EntityEdge removedTarget = (null == outgoingMap ? null : outgoingMap.remove(targetActual));
		EntityEdge removedSource = (null == incomingMap ? null : incomingMap.remove(sourceActual));
		return removedTarget != null || removedSource != null;
	}

	public boolean hasEdge(EntityReference source, EntityReference target) {
		EntityReference sourceActual = getNode(source, false);
		if (sourceActual == null) {
			return false;
		}
		EntityReference targetActual = getNode(target, false);
		if (targetActual == null) {
			return false;
		}
		Map<EntityReference, EntityEdge> outgoingMap = outgoing.get(sourceActual);
		if (outgoingMap == null) {
			return false;
		}
		return outgoingMap.containsKey(targetActual);
	}

	/**
	 * Types come in enum declaration order, as EnumMap iterates; nodes within a type come in
	 * hash-map order.
	 */
	public Stream<EntityReference> nodes() {
		return nodes.values().stream().flatMap(m -> m.values().stream());
	}

	public Stream<EntityReference> nodes(EntityType type) {
		Map<String, EntityReference> typeMap = nodes.get(type);
		if(typeMap == null) {
			return Stream.empty();
		}
		return typeMap.values().stream();
	}

	public int getNodeCount(EntityType type) {
		Map<String, EntityReference> typeMap = nodes.get(type);
		if(typeMap == null) {
			return 0;
		}
		return typeMap.size();
	}
	
	/**
	 * A type stays listed after all its nodes are removed, because its emptied map is kept.
	 */
	public Collection<EntityType> types() {
		return Collections.unmodifiableCollection(nodes.keySet());
	}

	/**
	 * The argument is used directly as the map key and is not resolved to the stored node first.
	 */
	public Stream<EntityEdge> outgoingEdges(EntityReference ref) {
		Map<EntityReference, EntityEdge> map = outgoing.get(ref);
		if(map == null) {
			return Stream.empty();
		}
		return map.values().stream();
	}

	public Stream<EntityReference> outgoing(EntityReference ref) {
		return outgoingEdges(ref).map(EntityEdge::getTarget);
	}

	public Stream<EntityEdge> incomingEdges(EntityReference ref) {
		Map<EntityReference, EntityEdge> map = incoming.get(ref);
		if(map == null) {
			return Stream.empty();
		}
		return map.values().stream();
	}

	public Stream<EntityReference> incoming(EntityReference ref) {
		return incomingEdges(ref).map(EntityEdge::getSource);
	}

	/**
	 * The sources of the incoming edges that carry the given edge type.
	 */
	public Stream<EntityReference> incomingWithEdge(EntityReference ref, EdgeType edgeType) {
		return incomingEdges(ref).filter(edge -> edge.hasType(edgeType)).map(EntityEdge::getSource);
	}

	/**
	 * Both branches return read-only live views. When the type has no map yet, the anonymous
	 * collection looks the map up on every iteration and size call. It therefore shows nodes added
	 * after this call returned.
	 */
	public Collection<EntityReference> getReferencesOfType(EntityType type) {
		Map<String, EntityReference> typeMap = nodes.get(type);
		if (typeMap == null) {
			return new AbstractCollection<EntityReference>() {
				@Override
				public Iterator<EntityReference> iterator() {
					Map<String, EntityReference> current = nodes.get(type);
					if (current == null) {
						return Collections.emptyIterator();
					}
					return Collections.unmodifiableCollection(current.values()).iterator();
				}

				@Override
				public int size() {
					return getNodeCount(type);
				}
			};
		}
		return Collections.unmodifiableCollection(typeMap.values());
	}
}

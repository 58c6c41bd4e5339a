/*
 * Holds a graph of records, keyed first by table and then by key, together with a reverse index of
 * inbound references for each target. The link methods find or create the nodes involved and
 * record the edge on the source node's link set. They also add the source to the target's inbound
 * set, so the two views agree only while edges are added through these methods. A node reached
 * through a link gets a depth one more than the node it came from, and the smallest such depth is
 * kept. Only the node map is written by the adapter.
 */
package com.dorviza.webcenter.coldstorage.indexer.graph;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.data.InboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.OutboundEntry;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.annotations.JsonAdapter;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.TreeSet;

@JsonAdapter(IndexGraph.Adapter.class)
public class IndexGraph {
    /**
     * EnumMap iterates tables in enum declaration order, and the inner TreeMaps made by createNode
     * iterate keys in sorted order. Both getNodes and serialization follow that order.
     */
    private Map<TableSpecification, Map<String, IndexGraphNode>> nodes = new EnumMap<>(TableSpecification.class);
    /**
     * Maps target table, then target key, to a sorted, duplicate-free set of source references.
     * Only the link methods fill it, so a node made by createNode alone has no inbound entries.
     */
    private transient Map<TableSpecification, Map<String, Collection<TableReference>>> in = new EnumMap<>(TableSpecification.class);

    /**
     * Returns an empty list when nothing points at the target; otherwise it returns the stored set
     * itself.
     */
    public Collection<TableReference> inbound(TableReference target) {
        Map<String, Collection<TableReference>> tableData = in.get(target.table());
        if (tableData == null) return Collections.emptyList();

        Collection<TableReference> references = tableData.get(target.key());
        return references == null ? Collections.emptyList() : references;
    }

    /**
     * Lists only tables for which a node has been created.
     */
    public Collection<TableSpecification> getTypes() {
        return nodes.keySet();
    }
    public Map<String, IndexGraphNode> getNodeMap(TableSpecification definition) {
        Map<String, IndexGraphNode> map = nodes.get(definition);
        return map == null ? Collections.emptyMap() : map;
    }
    public Collection<IndexGraphNode> getNodes(TableSpecification definition) {
        Map<String, IndexGraphNode> map = nodes.get(definition);
        return map == null ? Collections.emptyList() : map.values();
    }

    public Optional<IndexGraphNode> findNode(TableReference source) {
        Map<String, IndexGraphNode> nodeMap = nodes.get(source.table());
        if (nodeMap == null) return Optional.empty();

        return Optional.ofNullable(nodeMap.get(source.key()));
    }

    /**
     * Get-or-create: a repeat call returns the existing node unchanged, and a new node keeps depth
     * -1 until a depth is set.
     */
    public IndexGraphNode createNode(TableReference source) {
        Map<String, IndexGraphNode> nodeMap = nodes.computeIfAbsent(source.table(), k -> new TreeMap<>());
        IndexGraphNode node = nodeMap.computeIfAbsent(source.key(), k -> new IndexGraphNode(source));
        return node;
    }

    /**
     * Applies updateDepth, which only lowers an already set depth.
     */
    private IndexGraphNode createNode(TableReference source, int depth) {
        IndexGraphNode node = createNode(source);
        node.updateDepth(depth);
        return node;
    }

    /**
     * The source named by the inbound entry gets target depth + 1. For example, a target at depth
     * 0 makes the source depth 1, unless it was already lower.
     */
    public void link(InboundEntry inbound, IndexGraphNode target) {
        TableReference source = new TableReference(inbound.tableReference(), inbound.id());
        IndexGraphNode src = createNode(source, target.getDepth() + 1);
        src.addLink(target.getReference(), inbound.link().isSoftLink(), inbound.link().isDelayedLink());

        Map<String, Collection<TableReference>> inMap = in.computeIfAbsent(target.getReference().table(), k -> new TreeMap<>());
        inMap.computeIfAbsent(target.getReference().key(), k -> new TreeSet<>()).add(source);
    }
    /**
     * Here the target is created or found at source depth + 1, and the edge runs from source to
     * target.
     */
    public void link(IndexGraphNode source, OutboundEntry outbound) {
        TableReference target = new TableReference(outbound.tableReference(), outbound.id());
        createNode(target, source.getDepth() + 1);
        source.addLink(target, outbound.link().isSoftLink(), outbound.link().isDelayedLink());

        Map<String, Collection<TableReference>> inMap = in.computeIfAbsent(target.table(), k -> new TreeMap<>());
        inMap.computeIfAbsent(target.key(), k -> new TreeSet<>()).add(source.getReference());
    }
    /**
     * Both nodes already exist; the target's depth drops to source depth + 1 only if that is
     * smaller.
     */
    public void link(IndexGraphNode source, IndexGraphNode target, boolean soft, boolean delayed) {
        target.updateDepth(source.getDepth() + 1);
        source.addLink(target.getReference(), soft, delayed);

        Map<String, Collection<TableReference>> inMap = in.computeIfAbsent(target.getReference().table(), k -> new TreeMap<>());
        inMap.computeIfAbsent(target.getReference().key(), k -> new TreeSet<>()).add(source.getReference());
    }

    /**
     * Writes one JSON property per table, named after the enum constant. Its value is an array of
     * node objects in key order.
     */
    public static class Adapter implements JsonSerializer<IndexGraph> {
        /**
         * The table is left out because the enclosing property already names it. exists and
         * deleted are written only when true.
         */
        public JsonElement serialize(IndexGraphNode node, JsonSerializationContext context) {
            JsonObject value = new JsonObject();
            value.addProperty("key", node.getReference().key());
            value.addProperty("depth", node.getDepth());
            value.add("action", context.serialize(node.getAction()));
            value.add("links", context.serialize(node.getLinks()));
            if (node.processingState.has(IndexGraphNode.EXISTS_IN_TARGET)) {
                value.addProperty("exists", true);
            }
            if (node.isDeleted()) {
                value.addProperty("deleted", true);
            }
            return value;
        }

        @Override
        public JsonElement serialize(IndexGraph src, Type typeOfSrc, JsonSerializationContext context) {
            JsonObject root = new JsonObject();
            for (Map.Entry<TableSpecification, Map<String, IndexGraphNode>> entry : src.nodes.entrySet()) {
                JsonArray arr = new JsonArray();
                root.add(entry.getKey().name(), arr);

                for (Map.Entry<String, IndexGraphNode> entry2 : entry.getValue().entrySet()) {
                    arr.add(serialize(entry2.getValue(), context));
                }
            }
            return root;
        }
    }
}

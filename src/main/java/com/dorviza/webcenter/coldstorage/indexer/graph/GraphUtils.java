package com.dorviza.webcenter.coldstorage.indexer.graph;

import com.dorviza.wcr.db.JSON;
import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.wcr.db.definition.graph.Dependency;
import com.dorviza.wcr.db.definition.graph.SchemaGraph;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

public class GraphUtils {
    private static final int MAX_CYCLES = 10;

    /**
     * Orders MOVE nodes so each comes after every node that holds a hard link to it. Only MOVE
     * nodes are ever marked processed, so a hard inbound link from a non-MOVE node blocks its
     * target until the pass limit throws. handleMoveActions(graph) turns MOVE targets of non-MOVE
     * nodes into COPY.
     */
    public static List<IndexGraphNode> calculateDataDeletionOrder(IndexGraph graph) {
        Set<IndexGraphNode> backlog = new LinkedHashSet<>();
        Set<TableReference> processed = new HashSet<>();
        List<IndexGraphNode> result = new ArrayList<>();

        LinkedList<IndexGraphNode> stack = new LinkedList<>();
        for (TableSpecification tableType : graph.getTypes()) {
            for (IndexGraphNode node : graph.getNodes(tableType)) {
                if (node.getAction() == OffloadAction.MOVE) {   //we only care about moved items for deletion order
                    backlog.add(node);
                }
            }
        }

        int cycles = 0;
        while (!backlog.isEmpty()) {
            // Counts passes over the backlog, not nodes. A hard-link cycle, or a chain needing
            // more than MAX_CYCLES passes, ends in this exception.
            if (cycles++ >= MAX_CYCLES)  //we can only handle a limited amount of cycles because we cannot resolve circular references
                throw new IllegalStateException("Couldn't resolve deletion order in less than %d iterations\nresult: %s\nbacklog: %s".formatted(MAX_CYCLES, JSON.gson.toJson(result), JSON.gson.toJson(backlog)));

            //add all items currently in the pool to the stack
            stack.addAll(backlog);
            // Cleared before the inner loop so that only the nodes rejected in this pass are
            // retried in the next one.
            backlog.clear();

            while (!stack.isEmpty()) {
                IndexGraphNode r = stack.poll();
                // Within a pass, a node accepted earlier in the stack can already unblock a later
                // one.
                if (acceptDeleteNode(r, processed, graph)) {    //item can be deleted safely when there are no relations to any other item that hasn't been deleted yet
                    processed.add(r.getReference());
                    result.add(r);
                } else { //item cannot be deleted safely, so add it to backlog for the next iteration of the while loop
                    backlog.add(r);
                }
            }
        }

        return result;
    }

    private static boolean acceptDeleteNode(IndexGraphNode r, Set<TableReference> processed, IndexGraph graph) {
        //an item can only be deleted when it has no relations that haven't been deleted yet
        for (TableReference source : graph.inbound(r.getReference())) { //iterate all relations
            // Without this skip, a node linking to itself would block its own deletion forever.
            if (source.equals(r.getReference())) continue; //if it has a relation to itself we ignore it for now, maybe we need to throw an error?
            if (processed.contains(source)) continue; //if the other item has already been processed then we are okay to delete
            // Soft links never block deletion; only a hard link from an unprocessed source does.
            if (isHardLink(source, r.getReference(), graph)) { //if the relation is a hard link we cannot delete yet
                return false;
            }
        }
        return true;
    }

    private static boolean isHardLink(TableReference source, TableReference target, IndexGraph graph) {
        // Throws NoSuchElementException if the source has no node. The link methods always create
        // the source node, so every inbound entry normally resolves.
        IndexGraphNode sourceNode = graph.findNode(source).orElseThrow();
        return sourceNode.getLinks().stream().anyMatch(l -> !l.isSoft() && target.equals(l.getTarget()));
    }

    /**
     * Orders the nodes so each one comes after the targets of its hard, non-delayed links. Seeding
     * the backlog in schema table order lets most nodes pass in the first pass.
     */
    public static List<IndexGraphNode> calculateDataInsertOrder(SchemaDefinitions definitions, IndexGraph graph) {
        // Only tables that have a specification and appear in the graph are kept. Nodes of a graph
        // table missing from the schema order are never seeded and so never returned.
        List<TableSpecification> tableOrder = new SchemaGraph(definitions).calculateTableOrder()
                .stream().map(Dependency::id).
                map(definitions::getTableSpecification)
                .flatMap(Optional::stream)
                .filter(d -> graph.getTypes().contains(d))
                .toList();

        Set<IndexGraphNode> backlog = new LinkedHashSet<>();
        Set<TableReference> processed = new HashSet<>();
        List<IndexGraphNode> result = new ArrayList<>();

        tableOrder.forEach(d -> backlog.addAll(graph.getNodes(d)));

        LinkedList<IndexGraphNode> stack = new LinkedList<>();

        int cycles = 0;
        while (!backlog.isEmpty()) {
            if (cycles++ >= MAX_CYCLES)  //we can only handle a limited amount of cycles because we cannot resolve circular references
                throw new IllegalStateException("Couldn't resolve insertion order in less than %d iterations\nresult: %s\nbacklog: %s".formatted(MAX_CYCLES, JSON.gson.toJson(result), JSON.gson.toJson(backlog)));

            //add all items currently in the pool to the stack
            stack.addAll(backlog);
            backlog.clear();

            while (!stack.isEmpty()) {
                IndexGraphNode r = stack.poll();
                if (acceptInsertOut(r, processed)) {    //item can be inserted safely when there are no hard relations to any other item that hasn't been inserted yet
                    processed.add(r.getReference());
                    result.add(r);
                } else { //item cannot be inserted safely, so add it to backlog for the next iteration of the while loop
                    backlog.add(r);
                }
            }
        }

        return result;
    }

    /**
     * Self-links, delayed links, soft links and already processed targets are ignored. Any other
     * outbound link makes the node wait for a later pass.
     */
    private static boolean acceptInsertOut(IndexGraphNode r, Set<TableReference> processed) {
        for (IndexGraphEdge edge : r.getLinks()) {
            if (edge.getTarget().equals(r.getReference())) continue;
            if (edge.isDelayed() || edge.isSoft()) continue;
            if (processed.contains(edge.getTarget())) continue;
            return false;
        }
        return true;
    }

    /**
     * Depth-first scan that turns every MOVE node reachable through outbound links into COPY.
     * trace holds the current path, and trace.peek() is its first node, the non-MOVE start.
     */
    private static void handleMoveActions(IndexGraphNode parent, LinkedList<IndexGraphNode> trace, IndexGraph graph, GraphCleanupResult result) {
        //first, add current node to our trace
        trace.add(parent);

        for (IndexGraphEdge link : parent.getLinks()) { //next, look at all outbound references
            // Links of any kind count here, soft and delayed ones included.
            Optional<IndexGraphNode> target = graph.findNode(link.getTarget()).filter(tgt -> tgt.getAction() == OffloadAction.MOVE);
            target.ifPresent(targetNode -> {
                // A depth of 1 or less, including the unset depth of -1, is recorded as an error.
                // The node is still downgraded and scanned afterwards.
                if (targetNode.getDepth() <= 1) { //if the target is a root node, we cannot do anything with it but abort
                    result.addError(new GraphCleanupResult.GraphAction(targetNode, trace.peek(), "A root level node cannot be MOVED, as inbound dependencies rely on it"));
                } else {
                    result.addDowngrade(new GraphCleanupResult.GraphAction(targetNode, trace.peek(), "Modified MOVE to COPY instead"));
                }

                //modify the target node to be a COPY instead
                targetNode.updateOffloadAction(OffloadAction.COPY);

                //and continue scanning outbound dependencies
                handleMoveActions(targetNode, trace, graph, result);
            }); //if the target is not MOVE we do nothing, scanning stops at this node
        }

        // Pops this node so that on return trace holds only the path to the caller.
        trace.removeLast();
    }

    /**
     * Starts a scan only from non-MOVE nodes. Every MOVE node that stays MOVE therefore has no
     * inbound link from a non-MOVE node.
     */
    public static GraphCleanupResult handleMoveActions(IndexGraph graph) {
        LinkedList<IndexGraphNode> trace = new LinkedList<>();
        GraphCleanupResult result = new GraphCleanupResult();

        for (TableSpecification t : graph.getTypes()) {
            for (IndexGraphNode node : graph.getNodes(t)) {
                if (node.getAction() == OffloadAction.MOVE) continue;
                //we don't evaluate move actions, we scan for move actions on relations of non-move actions only
                //in that way we avoid a loop over all items, which unnecessarily causes all move items to be rescanned
                handleMoveActions(node, trace, graph, result);
            }
        }

        return result;
    }
}

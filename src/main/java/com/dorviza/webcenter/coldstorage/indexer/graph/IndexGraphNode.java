/*
 * Represents one record in the graph: its reference, the smallest depth seen, its offload action,
 * its outbound edges and a deleted flag. Equality, hashing and ordering use only the reference.
 * Depth and action change only through update methods that let them move in one direction.
 */
package com.dorviza.webcenter.coldstorage.indexer.graph;

import com.dorviza.util.BitFlag;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

public class IndexGraphNode implements Comparable<IndexGraphNode> {
    /**
     * Bit tested in processingState; the graph adapter writes exists when it is set.
     */
    public static final int EXISTS_IN_TARGET = 1;
    private final TableReference reference;
    /**
     * -1 means no depth has been assigned yet.
     */
    private int depth = -1;
    private OffloadAction action = OffloadAction.NONE;
    /**
     * Created on the first addLink; getLinks returns an empty set before that.
     */
    private Set<IndexGraphEdge> links;

    private boolean deleted;

    /**
     * Transient, yet the graph adapter reads it directly to decide on the exists property.
     */
    public final transient BitFlag processingState = BitFlag.of(0);

    public IndexGraphNode(TableReference reference) {
        this.reference = reference;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public OffloadAction getAction() {
        return action;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Returns false when an edge to the same target already exists. In that case the stored edge
     * keeps its original flags and the new soft and delayed values are dropped.
     */
    public boolean addLink(TableReference target, boolean soft, boolean delayed) {
        if (links == null)
            links = new TreeSet<>();

        IndexGraphEdge edge = new IndexGraphEdge(target);
        edge.setDelayed(delayed);
        edge.setSoft(soft);
        return links.add(edge);
    }

    public Set<IndexGraphEdge> getLinks() {
        if (links == null) return Collections.emptySet();
        return links;
    }

    public TableReference getReference() {
        return reference;
    }

    @Override
    public int hashCode() {
        return Objects.hash(reference);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        IndexGraphNode other = (IndexGraphNode) obj;
        return Objects.equals(reference, other.reference);
    }

    @Override
    public int compareTo(IndexGraphNode o) {
        return getReference().compareTo(o.getReference());
    }

    /**
     * Ignores negative input, and takes any value while unset; after that it only lowers. Example:
     * set to 3 then offered 2 gives 2, and a later 5 leaves it at 2.
     */
    public void updateDepth(int depth) {
        if (depth < 0) return;

        if (this.depth < 0) this.depth = depth;
        else if (depth < this.depth) this.depth = depth;
    }

    /**
     * Example: NONE then MOVE gives MOVE, a later COPY gives COPY, and a later MOVE leaves COPY,
     * because COPY never turns back into MOVE.
     */
    public void updateOffloadAction(OffloadAction action) {
        if (this.action == OffloadAction.NONE) this.action = action;
        else if (action == OffloadAction.COPY && this.action == OffloadAction.MOVE) this.action = action;
        //if the new and old action are both MOVE or both COPY we don't need to change anything
    }
}

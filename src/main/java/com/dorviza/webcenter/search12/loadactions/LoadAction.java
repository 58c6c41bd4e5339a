package com.dorviza.webcenter.search12.loadactions;

import com.dorviza.webcenter.log.LogMgr;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

/**
 * Wrapper for actions on the library, this typically translates into items getting updated, but can also mean a full clean and
 * reindex.
 * Actions are defined as an update of an individual item.
 *
 */
public class LoadAction {

    public static final Logger logger = LogMgr.getLogger(LoadAction.class);

    /** Type of action to take */
    public final ActionType type;
    /** IDs to act upon. This is a <b>Collection</b> and <b>NOT A SET</b>. If it is a SET, then it is impossible to locate
     * the positions when filtering, as instances that are equal can be removed, while they are actually at independent
     * locations in the source structure.
     */
    public final Collection<String> itemIds;
    /** Name of the queue that this item is part of. */
    public final String queueName;
    /** When true this action is part of a full rebuild.
     * Otherwise it is just a batch of updates */
    public final boolean isFullRebuild;

    /**
     * A DUMMY action has no queue name and an empty, non-null item list.
     */
    public LoadAction() {
        this(ActionType.DUMMY, null, null, false);
    }

    public LoadAction(Collection<String> itemIds, String queueName) {
        this(ActionType.UPDATE, itemIds, queueName, false);
    }

    public LoadAction(Collection<String> itemIds, String queueName, boolean isFullRebuild) {
        this(ActionType.UPDATE, itemIds, queueName, isFullRebuild);
    }

    /**
     * UPDATE actions require ids, while a null list for a DUMMY becomes an empty ArrayList, so
     * itemIds is never null. The given collection is kept by reference, so getItemIds callers
     * change this action's ids.
     */
    private LoadAction(ActionType type, Collection<String> itemIds, String queueName, boolean isFullRebuild) {
        this.type = type;
        this.queueName = queueName;
        this.isFullRebuild = isFullRebuild;
        if( this.type != ActionType.DUMMY && itemIds == null) {
            String message = "in case of modification, itemIDS must be defined";
            throw new IllegalArgumentException(message);
        }
        if( itemIds != null) {
            this.itemIds = itemIds;
        } else {
            this.itemIds = new ArrayList<>();
        }
    }

    @Override
    public String toString() {
        return "LoadAction [type=" + type + "]";
    }

    /**
     * The only item that should be able to change in the item IDs. A large one could be split into multiple by removing items from the idsCollection.
     * @return the open id collection of this item.
     */
    public Collection<String> getItemIds() {
        return this.itemIds;
    }

    /**
     * Keep only the ids provided in a list, and generate a loadAction to hold those IDs.
     * @param ids Collection of ids to keep.
     * @return LoadAction to wrap the Ids of this action that are contained in ids
     */
    public LoadAction filterKeep(Collection<String> ids) {
        // Keeps source order and duplicates; the new action copies type, queue name and rebuild
        // flag, e.g. ids [a, b, a] filtered with {a} give [a, a].
        Collection<String> filteredItemIds = this.itemIds.stream().filter( ids::contains  ).collect(Collectors.toList());
        return new LoadAction(this.type, filteredItemIds, this.queueName, this.isFullRebuild);
    }

    /**
     * Filter out the ids provided in a list, and generate a loadAction to hold the remaining IDs.
     * @param ids Collection of ids to remove from this queue.
     * @return LoadAction to wrap the Ids of this action that are not contained in ids
     */
    public LoadAction filterOut(Collection<String> ids) {
        Collection<String> filteredItemIds = this.itemIds.stream().filter( it -> !ids.contains(it)  ).collect(Collectors.toList());
        return new LoadAction(this.type, filteredItemIds, this.queueName, this.isFullRebuild);
    }

    public boolean isEmpty() {
        return this.itemIds.isEmpty();
    }

    /**
     * Only an UPDATE action compares by content: it equals another action whose ids it all
     * contains, and queue name and rebuild flag are not compared. A DUMMY action equals only
     * itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        //field comparison
        if( obj instanceof LoadAction other && this.type == ActionType.UPDATE)
        {
            return (this.itemIds != null && other.itemIds != null) && this.itemIds.containsAll(other.itemIds);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.type, this.itemIds, this.queueName);
    }
}

/*
 * Counters for one indexing run. Queries are counted one at a time, elapsed time is set by the
 * caller, and the table, copy and move counts are recomputed from an index graph.
 */
package com.dorviza.webcenter.coldstorage.indexer.data;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraph;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;

public class IndexStats {
    int queryCount;
    long time;
    int copyActions;
    int moveActions;
    int tableCount;

    public void incrementQueryCount() {
        queryCount++;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public int getTableCount() {
        return tableCount;
    }

    public int getCopyActionCount() {
        return copyActions;
    }

    public int getMoveActionCount() {
        return moveActions;
    }

    public int getQueryCount() {
        return queryCount;
    }

    /**
     * Resets all three counts and recounts them. Every type from getTypes counts as a table, even
     * one without nodes. Nodes whose action matches neither case are skipped. Example: types with
     * nodes [COPY, MOVE, NONE] and [COPY] give 2 tables, 2 copies and 1 move.
     */
    public void calculateCounts(IndexGraph graph) {
        int copy = 0;
        int move = 0;
        tableCount=0;
        for (TableSpecification t : graph.getTypes()) {
            tableCount++;
            for (IndexGraphNode n : graph.getNodes(t)) {
                switch(n.getAction()) {
                    case COPY -> copy++;
                    case MOVE -> move++;
                }
            }
        }

        this.copyActions = copy;
        this.moveActions = move;
    }
}

/*
 * Feeds OffloadList six hand-built graph nodes and records each batch its consumer receives as a
 * string of table, write kind and keys, so the grouping can be compared with one list of expected
 * strings.
 */
package com.dorviza.webcenter.coldstorage.offloader;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;
import com.dorviza.webcenter.coldstorage.indexer.graph.IndexGraphNode;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The offloader writes the ordered rows in runs: one batch per run of rows of one table that are
 * all new to the archive (insert) or all already there (update); rows with no action are left out.
 */
class OffloadListTest {

    /**
     * Builds a node for one row of the table with its offload action; inArchive adds
     * EXISTS_IN_TARGET to the node's processing state, and that flag is what makes the row's batch
     * an update rather than an insert.
     */
    private static IndexGraphNode node(TableSpecification table, String key, OffloadAction action, boolean inArchive) {
        IndexGraphNode node = new IndexGraphNode(new TableReference(table, key));
        node.updateOffloadAction(action);
        if (inArchive)
            node.processingState.add(IndexGraphNode.EXISTS_IN_TARGET);
        return node;
    }

    @Test
    void rowsAreSavedInRunsOfOneTableAndOneKindOfWrite() {
        List<String> batches = new ArrayList<>();
        // The first constructor argument is null here; the consumer turns each batch into a string
        // such as "PROJECTS insert [p1, p2]" and appends it, so the list keeps the order in which
        // the batches were handed over.
        OffloadList list = new OffloadList(null, l -> batches.add(l.getTable() + (l.isUpdate() ? " update " : " insert ")
                + l.getNodes().stream().map(n -> n.getReference().key()).toList()));

        // Traced: u1 opens a USERS update; p1 opens a PROJECTS insert; u2 has action NONE and is
        // dropped, so p2 still joins p1's run; p3 is in the archive and starts a PROJECTS update;
        // pd starts an insert for a new table.
        list.process(List.of(
                node(TableSpecification.USERS, "u1", OffloadAction.COPY, true),
                node(TableSpecification.PROJECTS, "p1", OffloadAction.MOVE, false),
                node(TableSpecification.USERS, "u2", OffloadAction.NONE, false),
                node(TableSpecification.PROJECTS, "p2", OffloadAction.MOVE, false),
                node(TableSpecification.PROJECTS, "p3", OffloadAction.MOVE, true),
                node(TableSpecification.PROJECT_DOCS, "pd", OffloadAction.MOVE, false)));

        assertEquals(List.of("USERS update [u1]", "PROJECTS insert [p1, p2]", "PROJECTS update [p3]", "PROJECT_DOCS insert [pd]"), batches);
    }
}

/*
 * Builds small IndexGraphs by hand and checks the orders and actions that GraphUtils computes from
 * them. Nodes are rows named "TABLE:key", each with an offload action and a depth. Links run from
 * source to target and carry two boolean flags. The tests check three things: the insert order,
 * the deletion order, and how handleMoveActions downgrades or rejects MOVE rows that a COPY row
 * links to.
 */
package com.dorviza.webcenter.coldstorage.indexer.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorviza.wcr.db.definition.SchemaDefinitions;
import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.data.OffloadAction;
import com.dorviza.webcenter.coldstorage.indexer.data.TableReference;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The order in which the project offload writes the indexed rows to the archive (targets of hard
 * links first) and deletes them from the live tables (sources of hard links first), and the rows
 * that may only be copied.
 */
class GraphUtilsTest {

    /**
     * JUnit creates a new test instance for each method, so every test starts with an empty graph.
     */
    private final IndexGraph graph = new IndexGraph();

    /**
     * Creates the node inside the shared graph, so every later link and GraphUtils call sees it.
     */
    private IndexGraphNode node(TableSpecification table, String key, OffloadAction action, int depth) {
        IndexGraphNode node = graph.createNode(new TableReference(table, key));
        node.updateOffloadAction(action);
        node.updateDepth(depth);
        return node;
    }

    /**
     * Turns nodes into their "TABLE:key" names so that positions can be compared with indexOf.
     */
    private static List<String> names(List<IndexGraphNode> nodes) {
        return nodes.stream().map(n -> n.getReference().qualifiedName()).toList();
    }

    @Test
    void insertOrderPutsHardLinkTargetsFirstAndNeverWaitsOnDelayedOrSoftLinks() throws Exception {
        SchemaDefinitions definitions = new SchemaDefinitions();
        definitions.loadSchemas();
        IndexGraphNode project = node(TableSpecification.PROJECTS, "p", OffloadAction.MOVE, 0);
        IndexGraphNode user = node(TableSpecification.USERS, "u", OffloadAction.COPY, 1);
        IndexGraphNode document = node(TableSpecification.DOCUMENTS, "d", OffloadAction.MOVE, 1);
        IndexGraphNode projectDoc = node(TableSpecification.PROJECT_DOCS, "pd", OffloadAction.MOVE, 1);
        // With no flags set, project points to user, so user must be inserted first. The links
        // user→projectDoc and document→projectDoc each have one flag set. Counted as ordering
        // links, they would close the cycles user→pd→p→user and d→pd→d, yet all four rows still
        // get an order.
        graph.link(project, user, false, false);
        graph.link(projectDoc, project, false, false);
        graph.link(projectDoc, document, false, false);
        graph.link(document, projectDoc, false, true);
        graph.link(user, projectDoc, true, false);

        List<String> order = names(GraphUtils.calculateDataInsertOrder(definitions, graph));
        assertEquals(4, order.size());
        assertTrue(order.indexOf("USERS:u") < order.indexOf("PROJECTS:p"));
        assertTrue(order.indexOf("PROJECTS:p") < order.indexOf("PROJECT_DOCS:pd"));
        assertTrue(order.indexOf("DOCUMENTS:d") < order.indexOf("PROJECT_DOCS:pd"));

        // Here d2 and pd2 point at each other with both flags false, which is an unbreakable
        // cycle, so the whole calculation fails.
        IndexGraphNode otherDocument = node(TableSpecification.DOCUMENTS, "d2", OffloadAction.MOVE, 1);
        IndexGraphNode otherProjectDoc = node(TableSpecification.PROJECT_DOCS, "pd2", OffloadAction.MOVE, 1);
        graph.link(otherProjectDoc, otherDocument, false, false);
        graph.link(otherDocument, otherProjectDoc, false, false);
        assertThrows(IllegalStateException.class, () -> GraphUtils.calculateDataInsertOrder(definitions, graph));
    }

    @Test
    void deletionOrderTakesMovedRowsOnlySourcesOfHardLinksFirst() {
        IndexGraphNode project = node(TableSpecification.PROJECTS, "p", OffloadAction.MOVE, 0);
        IndexGraphNode projectDoc = node(TableSpecification.PROJECT_DOCS, "pd", OffloadAction.MOVE, 1);
        IndexGraphNode history = node(TableSpecification.PROJECT_HISTORY, "h", OffloadAction.MOVE, 1);
        IndexGraphNode user = node(TableSpecification.USERS, "u", OffloadAction.COPY, 1);
        // The user node is COPY, so it is left out of the three deleted rows. Project→history has
        // its first flag set, and only history→project counts; otherwise history and project would
        // form a cycle.
        graph.link(projectDoc, project, false, false);
        graph.link(project, history, true, false);
        graph.link(history, project, false, false);
        graph.link(project, user, false, false);

        List<String> order = names(GraphUtils.calculateDataDeletionOrder(graph));
        assertEquals(3, order.size());
        assertTrue(order.indexOf("PROJECT_DOCS:pd") < order.indexOf("PROJECTS:p"));
        assertTrue(order.indexOf("PROJECT_HISTORY:h") < order.indexOf("PROJECTS:p"));
    }

    @Test
    void movedRowsThatKeptRowsLinkToAreOnlyCopiedAndARootOneIsAnError() {
        IndexGraphNode project = node(TableSpecification.PROJECTS, "p", OffloadAction.MOVE, 0);
        IndexGraphNode document = node(TableSpecification.DOCUMENTS, "d", OffloadAction.MOVE, 2);
        IndexGraphNode user = node(TableSpecification.USERS, "u", OffloadAction.MOVE, 3);
        IndexGraphNode projectDoc = node(TableSpecification.PROJECT_DOCS, "pd", OffloadAction.MOVE, 1);
        IndexGraphNode otherProjectDoc = node(TableSpecification.PROJECT_DOCS, "other", OffloadAction.COPY, 1);
        // Document is MOVE, but otherProjectDoc, a COPY row, links to it. So document is
        // downgraded to COPY, and user, which document links to, is downgraded after it, in the
        // order d then u. ProjectDoc and project stay MOVE.
        graph.link(projectDoc, project, false, false);
        graph.link(projectDoc, document, false, false);
        graph.link(otherProjectDoc, document, false, false);
        graph.link(document, user, false, false);

        GraphCleanupResult result = GraphUtils.handleMoveActions(graph);
        assertTrue(result.getErrors().isEmpty());
        assertEquals(List.of("DOCUMENTS:d", "USERS:u"), names(result.getDowngrades().stream().map(GraphCleanupResult.GraphAction::target).toList()));
        assertEquals(OffloadAction.COPY, document.getAction());
        assertEquals(OffloadAction.COPY, user.getAction());
        assertEquals(OffloadAction.MOVE, projectDoc.getAction());
        assertEquals(OffloadAction.MOVE, project.getAction());

        // Once the COPY row also links to project, the depth-0 node, handleMoveActions reports an
        // error naming project instead of downgrading it.
        graph.link(otherProjectDoc, project, false, false);
        result = GraphUtils.handleMoveActions(graph);
        assertEquals(List.of("PROJECTS:p"), names(result.getErrors().stream().map(GraphCleanupResult.GraphAction::target).toList()));
    }
}

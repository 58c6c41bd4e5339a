/*
 * Answers the workflow engine's name-lookup queries straight from an entity graph, used for
 * export. Each load method turns every node of one entity type into an ID/key item, built afresh
 * on each call. Document-reference detection follows an attribute node's outgoing links to its
 * unit.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.enums.AttributeUnits;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.wfe.WFEngineTNameLoader;

import java.util.List;
import java.util.stream.Collectors;

public class GraphItemLoader implements WFEngineTNameLoader.TNameLoader {
    /**
     * Read on every lookup, so later changes to the graph show in later results.
     */
    private final EntityGraph graph;

    public GraphItemLoader(EntityGraph graph) {
        this.graph = graph;
    }

    @Override
    public boolean isDocumentReferenceAttribute(String attributeID) {
        // True only if the attribute node exists and its first outgoing ATTRIBUTE_UNIT link has
        // the ID of AttributeUnits.DOCUMENT_REFERENCE. A missing attribute or missing unit gives
        // false.
        return graph.getNode(EntityType.ATTRIBUTE, attributeID)
                .flatMap(att -> graph.outgoing(att)
                        .filter(l -> l.getType() == EntityType.ATTRIBUTE_UNIT)
                        .findFirst())
                .filter(ref -> AttributeUnits.DOCUMENT_REFERENCE.getId().equals(ref.getId()))
                .isPresent();
    }

    /**
     * Builds a new list from the graph's nodes of the given type, in stream order; it is empty if
     * the graph holds none of that type.
     */
    private List<WFEngineTNameLoader.Item> toItem(EntityType type) {
        return graph.nodes(type)
                .map(ref -> new WFEngineTNameLoader.Item(ref.getId(), ref.getKey()))
                .collect(Collectors.toList());
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadAttributes() {
        return toItem(EntityType.ATTRIBUTE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadCategories() {
        return toItem(EntityType.CATEGORY);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadTaskTypesSpecifications(String taskTypeID) {
        // taskTypeID is not used; all attribute nodes are offered.
        return toItem(EntityType.ATTRIBUTE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadUsers() {
        return toItem(EntityType.USER);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadGroups() {
        return toItem(EntityType.GROUP);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadRoles() {
        return toItem(EntityType.ROLE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadProjectStatuses() {
        return toItem(EntityType.PROJECT_STATUS);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadTaskStatuses() {
        return toItem(EntityType.TASK_STATUS);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadWorkflowConnections() {
        return toItem(EntityType.WORKFLOW_CONNECTION);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadDAMConnections() {
        return toItem(EntityType.DAM_CONNECTION);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadTaskTypes() {
        return toItem(EntityType.TASK_TYPE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadReports() {
        return toItem(EntityType.REPORT);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadLists() {
        return toItem(EntityType.LIST);
    }
}

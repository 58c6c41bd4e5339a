/*
 * Answers the workflow engine's name-lookup queries from a fixed set of entity references, used
 * when checking a workflow xml during import. The constructor groups the references by entity type
 * into an EnumMap once. Each load method returns the ID/key items stored for one type, or an empty
 * list if there are none. Whether an attribute is a document reference is decided by the function
 * passed in.
 */
package com.dorviza.webcenter.configuration.xml.workflow;

import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.wfe.WFEngineTNameLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class EntityReferenceItemLoader implements WFEngineTNameLoader.TNameLoader {

    /**
     * Per-type item lists built in the constructor; a type with no references has no entry.
     */
    private Map<EntityType, List<WFEngineTNameLoader.Item>> refs = new EnumMap<>(EntityType.class);
    private final Function<String, Boolean> isDocumentReferenceAttribute;

    /**
     * Items keep the input order within each type, and duplicates are not merged, so a reference
     * given twice yields two items.
     */
    public EntityReferenceItemLoader(Collection<EntityReference> references, Function<String, Boolean> isDocumentReferenceAttribute) {
        this.isDocumentReferenceAttribute = isDocumentReferenceAttribute;
        for (EntityReference r : references) {
            List<WFEngineTNameLoader.Item> items = refs.get(r.getType());
            if (items == null) {
                items = new ArrayList<>();
                refs.put(r.getType(), items);
            }
            items.add(new WFEngineTNameLoader.Item(r.getId(), r.getKey()));
        }
    }
    @Override
    public boolean isDocumentReferenceAttribute(String attributeID) {
        // Returns whatever the function gives; a null Boolean would throw on unboxing.
        return isDocumentReferenceAttribute.apply(attributeID);
    }

    private List<WFEngineTNameLoader.Item> getItems(EntityType type) {
        List<WFEngineTNameLoader.Item> items = refs.get(type);
        // Returns the stored list itself, so callers share it; a type with no entry gets the
        // immutable empty list.
        return items == null ? Collections.emptyList() : items;
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadAttributes() {
        return getItems(EntityType.ATTRIBUTE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadCategories() {
        return getItems(EntityType.CATEGORY);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadTaskTypesSpecifications(String taskTypeID) {
        // taskTypeID is not used; every attribute reference is offered as a specification.
        return getItems(EntityType.ATTRIBUTE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadUsers() {
        return getItems(EntityType.USER);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadGroups() {
        return getItems(EntityType.GROUP);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadRoles() {
        return getItems(EntityType.ROLE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadProjectStatuses() {
        return getItems(EntityType.PROJECT_STATUS);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadTaskStatuses() {
        return getItems(EntityType.TASK_STATUS);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadWorkflowConnections() {
        return getItems(EntityType.WORKFLOW_CONNECTION);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadDAMConnections() {
        return getItems(EntityType.DAM_CONNECTION);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadTaskTypes() {
        return getItems(EntityType.TASK_TYPE);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadReports() {
        return getItems(EntityType.REPORT);
    }

    @Override
    public List<WFEngineTNameLoader.Item> loadLists() {
        return getItems(EntityType.LIST);
    }
}

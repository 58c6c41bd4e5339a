/*
 * Converts a map from entity type to object lists to and from JSON. Serializing writes one JSON
 * object, with each key's toString as the property name and the list, serialized by the context,
 * as its value. Deserializing reverses this. Each property name is parsed to an EntityType, the
 * type's handler supplies the resolved class, and deserializeBaseObject builds each array element
 * as that class. For projects, templates and document versions, nested list fields are detached
 * from the node before the context builds the object. Helper methods then rebuild those lists with
 * resolved element classes and set them on the result.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.graph.data.ResolvedDocumentVersionAttribute;
import com.dorviza.webcenter.graph.data.ResolvedProject;
import com.dorviza.webcenter.graph.data.ResolvedProjectAttribute;
import com.dorviza.webcenter.graph.data.ResolvedProjectDoc;
import com.dorviza.webcenter.graph.data.ResolvedProjectStatusesList;
import com.dorviza.webcenter.graph.data.ResolvedTemplate;
import com.dorviza.webcenter.ruleengine.RuleWrapper;
import com.dorviza.webcenter.src.root.DocVerAttrValue;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.ProjectAttribute;
import com.dorviza.webcenter.src.root.ProjectDoc;
import com.dorviza.webcenter.src.root.ProjectStatusesList;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ResolvedObjectMapAdapter implements JsonDeserializer<Map<EntityType, List<Object>>>, JsonSerializer<Map<EntityType, List<Object>>>
{
    /**
     * Property names of the nested lists that deserializeBaseObject detaches and converts itself.
     * If a name does not match the incoming JSON, remove returns null and the matching list comes
     * out empty.
     */
    private static final String ATTRIBUTE_LIST_FIELD = "_AttributeList";
    private static final String ATTRIBUTE_VALUE_LIST_FIELD = "_AttributeValueList";
    private static final String PROJECT_DOCUMENT_LIST_FIELD = "_DocList";
    private static final String RULES_SETUP_LIST = "rulesList";
    private static final String PROJECT_STATUSES_LIST = "statuses";

    @Override
    public JsonElement serialize(Map<EntityType, List<Object>> src, Type typeOfSrc, JsonSerializationContext context)
    {
        final JsonObject result = new JsonObject();
        // A null or empty map gives an empty JSON object, not JSON null.
        if (src == null || src.isEmpty())
        {
            return result;
        }
        for (Map.Entry<EntityType, List<Object>> entry : src.entrySet())
        {
            final JsonElement entryResult = context.serialize(entry.getValue());
            // deserialize reads this name back with EntityType.valueOf, which throws
            // IllegalArgumentException unless the text is exactly a constant name.
            result.add(entry.getKey().toString(), entryResult);
        }
        return result;
    }

    /**
     * The branch is chosen by exact class identity, so a subclass of one of these classes takes
     * the generic path at the end. The removals change the passed JsonObject, which is part of the
     * caller's JSON tree.
     */
    private Object deserializeBaseObject(Class<?> obClass, JsonDeserializationContext context, JsonObject node)
    {
        if (ResolvedProject.class == obClass)
        {
            // The lists are taken off the node before the context sees it, so the default path
            // never builds them from the declared field types. The helpers then build them as
            // resolved element classes.
            JsonElement attributeList = node.remove(ATTRIBUTE_LIST_FIELD);
            JsonElement projectDocList = node.remove(PROJECT_DOCUMENT_LIST_FIELD);
            JsonElement projectStatusesList = node.remove(PROJECT_STATUSES_LIST);
            ResolvedProject result = context.<ResolvedProject> deserialize(node, ResolvedProject.class);
            // A missing field gives null from remove, and the helper turns that into an empty
            // list, so each setter gets a non-null list.
            result.setAttributeList(this.deserializeProjectAttributes(attributeList, context));
            result.setDocumentList(this.deserializeProjectDocuments(projectDocList, context));
            result.setProjectStatuses(this.deserializeProjectStatusesList(projectStatusesList, context));
            return result;
        }
        if (ResolvedTemplate.class == obClass)
        {
            JsonElement attributeList = node.remove(ATTRIBUTE_LIST_FIELD);
            JsonElement projectDocList = node.remove(PROJECT_DOCUMENT_LIST_FIELD);
            // Templates detach one more field than projects, the rules list, which is rebuilt as
            // RuleWrapper objects.
            JsonElement rulesSetupList = node.remove(RULES_SETUP_LIST);
            JsonElement projectStatusesList = node.remove(PROJECT_STATUSES_LIST);
            ResolvedTemplate result = context.<ResolvedTemplate> deserialize(node, ResolvedTemplate.class);
            result.setAttributeList(this.deserializeProjectAttributes(attributeList, context));
            result.setDocumentList(this.deserializeProjectDocuments(projectDocList, context));
            result.setRulesList(this.deserializeRuleSetup(rulesSetupList, context));
            result.setProjectStatuses(this.deserializeProjectStatusesList(projectStatusesList, context));
            return result;
        }
        if (DocVersion.class == obClass)
        {
            // Document versions read their attributes from the value-list field, not from
            // _AttributeList.
            JsonElement attributeList = node.remove(ATTRIBUTE_VALUE_LIST_FIELD);
            DocVersion result = context.<DocVersion> deserialize(node, DocVersion.class);
            result.setAttributeList(this.deserializeDocumentVersionAttributes(attributeList, context));
            return result;
        }
        // Every other class is deserialized directly by the context, with no list post-processing.
        return context.deserialize(node, obClass);
    }

    /**
     * Each list helper follows the same rule: it returns a fresh list, left empty when the element
     * is missing or is not an array. Each element is deserialized as the resolved subclass and
     * stored under the base element type.
     */
    private Vector<ProjectDoc> deserializeProjectDocuments(JsonElement list, JsonDeserializationContext context)
    {
        Vector<ProjectDoc> result = new Vector<>();
        // A non-array value, such as an object or a string, is ignored rather than rejected.
        if (list == null || !list.isJsonArray())
        {
            return result;
        }
        for (JsonElement child : list.getAsJsonArray())
        {
            result.add(context.<ResolvedProjectDoc> deserialize(child, ResolvedProjectDoc.class));
        }
        return result;
    }

    /**
     * Same pattern, with each element built as a RuleWrapper.
     */
    private List<RuleWrapper> deserializeRuleSetup(JsonElement list, JsonDeserializationContext context)
    {
        List<RuleWrapper> result = new ArrayList<RuleWrapper>();
        if (list == null || !list.isJsonArray())
        {
            return result;
        }
        for (JsonElement child : list.getAsJsonArray())
        {
            result.add(context.<RuleWrapper> deserialize(child, RuleWrapper.class));
        }
        return result;
    }

    /**
     * Same pattern, with each element built as a ResolvedProjectAttribute.
     */
    private Vector<ProjectAttribute> deserializeProjectAttributes(JsonElement attributeList,
                                                                  JsonDeserializationContext context)
    {
        Vector<ProjectAttribute> attributes = new Vector<>();
        if (attributeList == null || !attributeList.isJsonArray())
        {
            return attributes;
        }
        for (JsonElement child : attributeList.getAsJsonArray())
        {
            attributes.add(context.<ResolvedProjectAttribute> deserialize(child, ResolvedProjectAttribute.class));
        }
        return attributes;
    }

    /**
     * Same pattern, with each element built as a ResolvedDocumentVersionAttribute.
     */
    private Vector<DocVerAttrValue> deserializeDocumentVersionAttributes(JsonElement attributeList,
                                                                         JsonDeserializationContext context)
    {
        Vector<DocVerAttrValue> attributes = new Vector<>();
        if (attributeList == null || !attributeList.isJsonArray())
        {
            return attributes;
        }
        for (JsonElement child : attributeList.getAsJsonArray())
        {
            attributes.add(
                           context.<ResolvedDocumentVersionAttribute> deserialize(child, ResolvedDocumentVersionAttribute.class));
        }
        return attributes;
    }

    @Override
    public Map<EntityType, List<Object>> deserialize(JsonElement json,
                                                     Type typeOfT,
                                                     JsonDeserializationContext context) throws JsonParseException
    {
        // EnumMap iterates in enum declaration order, not in the order of the JSON properties.
        Map<EntityType, List<Object>> result = new EnumMap<>(EntityType.class);
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet())
        {
            // An unknown name throws IllegalArgumentException, not JsonParseException.
            EntityType type = EntityType.valueOf(entry.getKey());
            Class<?> obClass = EntityTypes.getHandler(type).getResolvedObjectClass();
            List<Object> entries = new ArrayList<>();
            final JsonArray arr = entry.getValue().getAsJsonArray();
            for (JsonElement node : arr)
            {
                entries.add(deserializeBaseObject(obClass, context, node.getAsJsonObject()));
            }
            result.put(type, entries);
        }
        return result;
    }

    /**
     * Same pattern, with each element built as a ResolvedProjectStatusesList.
     */
    private List<ProjectStatusesList> deserializeProjectStatusesList(JsonElement projectStatusesList,
                                                                     JsonDeserializationContext context)
    {
        List<ProjectStatusesList> projectStatuses = new ArrayList<>();
        if (projectStatusesList == null || !projectStatusesList.isJsonArray())
        {
            return projectStatuses;
        }
        for (JsonElement child : projectStatusesList.getAsJsonArray())
        {
            projectStatuses.add(context.<ResolvedProjectStatusesList> deserialize(child,
                                                                                  ResolvedProjectStatusesList.class));
        }
        return projectStatuses;
    }
}

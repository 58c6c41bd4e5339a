/*
 * Converts an entity graph to and from JSON with Gson. The JSON is a "nodes" array; each node
 * object holds its type, its key, an optional id and an optional "links" array that describes its
 * outgoing edges. Serialization walks every node and writes each outgoing edge's target, with the
 * edge labels when enabled. Deserialization adds each node, then adds each link target as a node
 * and an edge from the current node, so a target need not appear earlier in the array. Two
 * instance flags control only what serialize writes; the static reference helpers are also used by
 * other adapters.
 */
package com.dorviza.webcenter.graph.json;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.configuration.visitor.GsonUtils;
import com.dorviza.webcenter.graph.EdgeType;
import com.dorviza.webcenter.graph.EntityEdge;
import com.dorviza.webcenter.graph.EntityGraph;
import com.dorviza.webcenter.graph.EntityReference;
import com.dorviza.webcenter.graph.EntityType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class EntityGraphJsonAdapter implements JsonSerializer<EntityGraph>, JsonDeserializer<EntityGraph> {

	private static final String LINKS_FIELD = "links";
	private static final String NODES_FIELD = "nodes";
	private static final String TYPE_FIELD = "type";
	private static final String ID_FIELD = "id";
	private static final String KEY_FIELD = "key";
	private static final String LABELS_FIELD = "labels";

	/**
	 * Built with a default adapter, so both ids and edge labels are written; pretty printing is
	 * on.
	 */
	public static final Gson gsonWithId = new GsonBuilder().registerTypeAdapter(EntityGraph.class, new EntityGraphJsonAdapter()).setPrettyPrinting().create();

	/**
	 * The id is written only when requested and when StringUtils.checkForValue accepts it. The
	 * type is written with toString and parsed back with EntityType.valueOf, so the two must
	 * produce the same text.
	 */
	public static JsonObject writeReference(EntityReference n, boolean includeId) {
		JsonObject node = new JsonObject();
		node.addProperty(TYPE_FIELD, n.getType().toString());
		node.addProperty(KEY_FIELD, n.getKey());
		if (includeId && StringUtils.checkForValue(n.getId())) {
			node.addProperty(ID_FIELD, n.getId());
		}
		return node;
	}

	/**
	 * Key and id may be absent and become null. A missing type field fails with an exception, and
	 * an unrecognised type name fails in EntityType.valueOf.
	 */
	public static EntityReference readReference(JsonElement element) {
		JsonObject result = element.getAsJsonObject();
		String key = GsonUtils.asText(result.get(KEY_FIELD)).orElse(null);
		String id = GsonUtils.asText(result.get(ID_FIELD)).orElse(null);
		String type = result.getAsJsonPrimitive(TYPE_FIELD).getAsString();

		EntityType oType = EntityType.valueOf(type);
		return new EntityReference(key, oType, id);
	}

	private boolean includeId = true;
	private boolean edgeLabels = true;

	/**
	 * Setters return this so they can be chained on a new adapter; deserialize ignores both flags.
	 */
	public EntityGraphJsonAdapter includeIds(boolean state) {
		this.includeId = state;
		return this;
	}

	public EntityGraphJsonAdapter edgeLabels(boolean state) {
		this.edgeLabels = state;
		return this;
	}

	@Override
	public JsonElement serialize(EntityGraph src, Type typeOfSrc, JsonSerializationContext context) {

		// A null graph is written as JSON null rather than an empty object.
		if (src == null) {
			return JsonNull.INSTANCE;
		}
		JsonObject result = new JsonObject();
		JsonArray arr = new JsonArray();
		result.add(NODES_FIELD, arr);
		src.nodes().forEach((n) -> {			
			JsonObject node = writeReference(n);
			JsonArray links = new JsonArray();
			src.outgoingEdges(n).forEach((edge) -> {
				links.add(this.writeLinkReference(edge, context));
			});			
			// A node without outgoing edges gets no "links" member; deserialize treats that the
			// same as an empty array.
			if(links.size()>0) {
				node.add(LINKS_FIELD, links);
			}
			arr.add(node);
			
		});

		return result;
	}

	/**
	 * Writes the target the same way as writeReference, then adds the edge's types as "labels"
	 * through the context when the flag is on and the set is non-empty.
	 */
	private JsonObject writeLinkReference(EntityEdge edge, JsonSerializationContext context) {

		JsonObject node = new JsonObject();		
		EntityReference target = edge.getTarget();
		node.addProperty(TYPE_FIELD, target.getType().toString());
		node.addProperty(KEY_FIELD, target.getKey());
		if (includeId && StringUtils.checkForValue(target.getId())) {
			node.addProperty(ID_FIELD, target.getId());
		}
		if(edgeLabels && !edge.getTypes().isEmpty()) {
			node.add(LABELS_FIELD, context.serialize(edge.getTypes()));			
		}		
		return node;
	}
	
	private JsonObject writeReference(EntityReference n) {
		return writeReference(n, includeId);
	}

	/**
	 * Unlike readReference, this requires a key. Labels are read only when they form an array, and
	 * each entry must parse as an EdgeType name.
	 */
	private void readEdge(EntityGraph graph, EntityReference source, JsonElement element) {
		JsonObject result = element.getAsJsonObject();
		String key = result.getAsJsonPrimitive(KEY_FIELD).getAsString();
		String id = GsonUtils.asText(result.get(ID_FIELD)).orElse(null);
		String type = result.getAsJsonPrimitive(TYPE_FIELD).getAsString();

		EntityType oType = EntityType.valueOf(type);
		EntityReference target = new EntityReference(key, oType, id);		
		// The target is registered before the edge is added, so a link to a node that has no entry
		// of its own still produces that node.
		graph.addNode(target);
		EntityEdge edge = graph.addEdge(source, target);
		if(result.has(LABELS_FIELD)) {
			JsonElement el = result.get(LABELS_FIELD);
			if(el.isJsonArray()) {
				JsonArray typeArr = el.getAsJsonArray();
				for(JsonElement t:typeArr) {
					try {
						edge.addType(EdgeType.valueOf(t.getAsString()));
					}catch(IllegalArgumentException e) {
						// unknown edge labels are skipped
					}
				}
			}
		}
		

	}

	@Override
	public EntityGraph deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
		JsonObject result = json.getAsJsonObject();
		EntityGraph graph = new EntityGraph();

		JsonElement nodesEl = result.get(NODES_FIELD);
		
		// Without a "nodes" member the result is an empty graph.
		if (nodesEl != null) {
			JsonArray arr = nodesEl.getAsJsonArray();
			for (JsonElement nodeEl : arr) {
				JsonObject nodeData = nodeEl.getAsJsonObject();
				EntityReference ref = EntityGraphJsonAdapter.readReference(nodeData);
				graph.addNode(ref);						
				
				if(nodeData.has(LINKS_FIELD)) {
					for(JsonElement targetEl :nodeData.get(LINKS_FIELD).getAsJsonArray()) {						
						readEdge(graph, ref, targetEl);						
					}
				}
			}			
		}
		return graph;
	}
}

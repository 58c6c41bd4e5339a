package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One value of a render framework cell: named plain values (text, numbers, flags, string lists
 * and maps, nested values), function values still to be resolved, and named lists of sub
 * values.
 */
public class RFDataValue implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Plain values, nested values and function values, in the order they were first set */
	private final Map<String, Object> values = new LinkedHashMap<>();
	/** Lists of sub values */
	private final Map<String, List<RFDataValue>> sublists = new LinkedHashMap<>();

	/**
	 * Called for each function value of the requested class. It usually replaces the function
	 * value by calling owner.setValue(key, ...).
	 */
	@FunctionalInterface
	public interface FunctionValueResolver<T extends FunctionValue> {
		void resolve(RFDataValue owner, String key, T funcval);
	}

	private void put(String id, Object value) {
		values.put(id, value);
	}

	/** A null value is kept as an explicit null, and replaces any function value of that id. */
	public void setValue(String id, String value) {
		put(id, value);
	}

	public void setValue(String id, Boolean value) {
		put(id, value);
	}

	public void setValue(String id, Integer value) {
		put(id, value);
	}

	public void setValue(String id, long value) {
		put(id, value);
	}

	public void setValue(String id, List<String> value) {
		put(id, value);
	}

	public void setValue(String id, Map<String, String> value) {
		put(id, value);
	}

	public void setValue(String id, RFDataValue value) {
		put(id, value);
	}

	public void setValueList(String id, List<List<String>> value) {
		put(id, value);
	}

	public void setFunctionValue(String id, FunctionValue value) {
		put(id, value);
	}

	/**
	 * @return The text of a text, number or flag value; null when the id is unset or holds another
	 *         kind of value
	 */
	public String getString(String id) {
		Object value = values.get(id);
		if (value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value.toString();
		}
		return null;
	}

	public String getString(String id, String defaultVal) {
		String value = getString(id);
		return value != null ? value : defaultVal;
	}

	/** @return The nested value set under this id, or null */
	public RFDataValue getObject(String id) {
		Object value = values.get(id);
		return value instanceof RFDataValue ? (RFDataValue) value : null;
	}

	public Set<String> getKeysOfSubLists() {
		return sublists.keySet();
	}

	/** @return The sub values, or null if there is no such list */
	public List<RFDataValue> getSubList(String id) {
		return sublists.get(id);
	}

	/** A null list removes the sublist. A given list is stored as it is. */
	public void setSubList(String id, List<RFDataValue> list) {
		if (list == null) {
			sublists.remove(id);
		} else {
			sublists.put(id, list);
		}
	}

	/** Appends a new empty value to the sublist, creating the list on first use. */
	public RFDataValue addNewItemToList(String id) {
		RFDataValue item = new RFDataValue();
		sublists.computeIfAbsent(id, k -> new ArrayList<>()).add(item);
		return item;
	}

	/**
	 * Hands every function value of the given class, here and in all nested values and sublists,
	 * to the resolver. The resolver may set values on the owner while this runs.
	 */
	public <T extends FunctionValue> void resolve(Class<T> type, FunctionValueResolver<T> resolver) {
		for (Map.Entry<String, Object> entry : new LinkedHashMap<>(values).entrySet()) {
			Object value = entry.getValue();
			if (type.isInstance(value)) {
				resolver.resolve(this, entry.getKey(), type.cast(value));
			} else if (value instanceof RFDataValue) {
				((RFDataValue) value).resolve(type, resolver);
			}
		}
		for (List<RFDataValue> list : new ArrayList<>(sublists.values())) {
			for (RFDataValue item : new ArrayList<>(list)) {
				item.resolve(type, resolver);
			}
		}
	}

	/**
	 * Writes the plain values and sublists as one JSON object. Function values that were not
	 * resolved are left out.
	 */
	public JSONObject toJSON() {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof FunctionValue) {
				continue;
			}
			json.put(entry.getKey(), toJSONValue(value));
		}
		for (Map.Entry<String, List<RFDataValue>> entry : sublists.entrySet()) {
			JSONArray items = new JSONArray();
			for (RFDataValue item : entry.getValue()) {
				items.put(item.toJSON());
			}
			json.put(entry.getKey(), items);
		}
		return json;
	}

	/**
	 * Reads the values of a JSON object, as toJSON writes them: nested objects become nested
	 * values, arrays of objects sublists, other arrays lists and JSON null an explicit null.
	 */
	public void fromJSON(JSONObject json) {
		for (String key : json.keySet()) {
			Object value = json.get(key);
			if (value instanceof JSONArray && isArrayOfObjects((JSONArray) value)) {
				for (Object item : (JSONArray) value) {
					addNewItemToList(key).fromJSON((JSONObject) item);
				}
			} else {
				put(key, fromJSONValue(value));
			}
		}
	}

	private static boolean isArrayOfObjects(JSONArray array) {
		if (array.isEmpty()) {
			return false;
		}
		for (Object item : array) {
			if (!(item instanceof JSONObject)) {
				return false;
			}
		}
		return true;
	}

	private static Object fromJSONValue(Object value) {
		if (value == null || JSONObject.NULL.equals(value)) {
			return null;
		}
		if (value instanceof JSONObject) {
			RFDataValue nested = new RFDataValue();
			nested.fromJSON((JSONObject) value);
			return nested;
		}
		if (value instanceof JSONArray) {
			List<Object> list = new ArrayList<>();
			for (Object item : (JSONArray) value) {
				list.add(fromJSONValue(item));
			}
			return list;
		}
		return value;
	}

	private static Object toJSONValue(Object value) {
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof RFDataValue) {
			return ((RFDataValue) value).toJSON();
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Object item : (List<?>) value) {
				array.put(toJSONValue(item));
			}
			return array;
		}
		if (value instanceof Map) {
			return new JSONObject((Map<?, ?>) value);
		}
		return value;
	}
}

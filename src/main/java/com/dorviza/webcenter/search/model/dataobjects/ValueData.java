package com.dorviza.webcenter.search.model.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Key-value data, with an embedded option for a list of key-value data
 */
public class ValueData implements Serializable {
	private static final long serialVersionUID = -3734954926662575115L;
	
	/** String-based attributes */
	private Map<String, String> simplevalues;
	/** Function result values */
	private Map<String, FunctionValue> funcvalues;
	/** List of other ValueData objects. Each list should contain ValueData objects having various values at least in one shared attribute! */
	private Map<String, List<ValueData>> complexvalues;
	
	/**
	 * Calling clear here means the three maps are never null for the lifetime of the object.
	 */
	public ValueData() {
		clear();
	}
	
	/**
	 * This swaps in new empty maps rather than emptying the old ones, so key sets and sublists
	 * handed out earlier keep the old contents.
	 */
	public void clear() {
		simplevalues = new HashMap<String, String>();
		funcvalues = new HashMap<String, FunctionValue>();
		complexvalues = new HashMap<String, List<ValueData>>();
	}

	/**
	 * @return All the value-ids that have character type simple values
	 */
	public Set<String> getValueKeys() {
		// This is a live view of the map, not a copy. Calling setValue(k, null) while iterating it
		// changes the map underneath the loop.
		return simplevalues.keySet();
	}
	
	/**
	 * Get the value for this ID
	 * @param id The attribute ID
	 * @return The text value of the attribute, or null if it does not exist
	 */
	public String getValue(String id) {
		return simplevalues.get(id);
	}
	
	/**
	 * Get the value for this ID
	 * @param id The attribute ID
	 * @param defaultVal The default value to return if none is set
	 * @return The text value of the attribute, or defaultVal if it does not exist
	 */
	public String getValue(String id, String defaultVal) {
		String val = simplevalues.get(id);
		if (val == null) {
			return defaultVal;
		}
		else {
			return val;
		}
	}
	
	/**
	 * Set the value for this ID
	 * @param id The ID of this attribute
	 * @param value The new value. May be null
	 */
	public void setValue(String id, String value) {
		// A null value removes the key, so the map never holds null values and getValue cannot
		// tell "set to null" from "never set".
		if (value == null) {
			simplevalues.remove(id);
		}
		else {
			this.simplevalues.put(id, value);
		}
	}
	
	
	/**
	 * @return The available sublist names
	 */
	public Set<String> getSubListKeys() {
		return complexvalues.keySet();
	}
	
	/**
	 * Get a sublist
	 * @param id
	 * @return The sublist items, or null if no such items exist 
	 */
	public List<ValueData> getSubList(String id) {
		return complexvalues.get(id);
	}
	
	/**
	 * Add new item to a sublist
	 * @param id The sublist id
	 * @return The new ValueData object
	 */
	public ValueData addNewItemToList(String id) {
		// The list for an id is created on first use. Every call then appends a fresh, empty item.
		if (!complexvalues.containsKey(id)) {
			complexvalues.put(id, new ArrayList<ValueData>());
		}
		
		ValueData newEntry = new ValueData();
		complexvalues.get(id).add(newEntry);
		return newEntry;
	}
	
	/**
	 * Set sublist items for this ID
	 * @param id The sublist id
	 * @param value New sublist items. May be null
	 */
	public void setSubList(String id, List<ValueData> value) {
		// A non-null list is stored as given, so later changes the caller makes to that list show
		// up here.
		if (value == null) {
			complexvalues.remove(id);
		}
		else {
			complexvalues.put(id, value);		
		}
	}
	

	
}

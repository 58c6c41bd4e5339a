package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.dorviza.webcenter.search.fields.SearchFieldDatabaseReference;
import com.dorviza.webcenter.search.model.dataobjects.ValueData;
import com.dorviza.webcenter.shared.util.Pair;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * What an exported search depends on: for each dependency (type, id on the exporting system) the
 * name of the item and type specific details (such as an attribute's unit and restricted set),
 * which the import checks against the items of the same name.
 */
public class SearchTypeCheckInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The name and details of one dependency. */
	public static class Item implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String name;
		private final ValueData additionalInfo;

		public Item(String name, ValueData additionalInfo) {
			this.name = name;
			this.additionalInfo = additionalInfo;
		}

		public String getName() {
			return name;
		}

		public ValueData getAdditionalInfo() {
			return additionalInfo;
		}
	}

	private final Map<Pair<SearchFieldDatabaseReference, String>, Item> items = new LinkedHashMap<>();

	public void add(Pair<SearchFieldDatabaseReference, String> dependency, String name, ValueData additionalInfo) {
		items.put(dependency, new Item(name, additionalInfo));
	}

	public Set<Pair<SearchFieldDatabaseReference, String>> getKeys() {
		return items.keySet();
	}

	public Item lookup(Pair<SearchFieldDatabaseReference, String> dependency) {
		return items.get(dependency);
	}
}

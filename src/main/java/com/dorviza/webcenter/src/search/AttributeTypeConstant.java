/*
 * Builds, once during class initialization, a read-only map from unit type id to its display name.
 */
package com.dorviza.webcenter.src.search;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute unit types (the seed rows of the Attrib_units table): unit type id to its name.
 */
public class AttributeTypeConstant {

	public static final Map<String, String> ATTRTYPE;

	static {
		// A LinkedHashMap keeps insertion order, so iterating ATTRTYPE yields the entries as
		// listed here, from Text to DocumentReference.
		Map<String, String> types = new LinkedHashMap<String, String>();
		types.put("00001_0000000001", "Text");
		types.put("00001_0000000002", "Integer");
		types.put("00001_0000000003", "Float");
		types.put("00001_0000000004", "Distance");
		types.put("00001_0000000005", "Area");
		types.put("00001_0000000006", "Volume");
		types.put("00001_0000000007", "Weight");
		types.put("00001_0000000008", "Distance1");
		types.put("00001_0000000009", "Area1");
		types.put("00001_0000000010", "Area2");
		types.put("00001_0000000011", "Volume1");
		types.put("00001_0000000012", "Volume2");
		types.put("00001_0000000013", "Weight1");
		types.put("00001_0000000020", "DateTime");
		types.put("00001_0000000021", "RichText");
		types.put("00001_0000000022", "DocumentReference");
		// Wrapped read-only, so a put on ATTRTYPE throws UnsupportedOperationException. The
		// modifiable map is held only by this local variable.
		ATTRTYPE = Collections.unmodifiableMap(types);
	}
}

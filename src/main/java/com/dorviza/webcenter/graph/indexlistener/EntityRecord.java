package com.dorviza.webcenter.graph.indexlistener;

import com.dorviza.webcenter.graph.EntityReference;

/**
 * An object held in a dependency cache, with the reference it was stored under.
 */
public class EntityRecord {

	private final Object data;
	private final EntityReference reference;

	public EntityRecord(Object data, EntityReference reference) {
		this.data = data;
		this.reference = reference;
	}

	public Object getData() {
		return data;
	}

	public EntityReference getReference() {
		return reference;
	}
}

package com.dorviza.webcenter.configuration.visitor;

import com.dorviza.webcenter.graph.EntityType;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * A reference held by two fields of a JSON object, one with the name and one with the id of the
 * object; a null field name means the object holds no such part.
 */
public class JsonNameIdPair implements VisitorReference {

	private final EntityType type;
	private final JsonObject element;
	private final String nameField;
	private final String idField;

	public JsonNameIdPair(EntityType type, JsonObject element, String nameField, String idField) {
		this.type = type;
		this.element = element;
		this.nameField = nameField;
		this.idField = idField;
	}

	@Override
	public EntityType getType() {
		return type;
	}

	@Override
	public Optional<String> getId() {
		return idField == null ? Optional.empty() : GsonUtils.asText(element.get(idField)).filter(id -> !id.isEmpty());
	}

	/** A null id removes the id field. */
	@Override
	public void setId(String id) {
		if (idField == null) {
			return;
		}
		if (id == null) {
			element.remove(idField);
		} else {
			element.addProperty(idField, id);
		}
	}

	@Override
	public Optional<String> getName() {
		return nameField == null ? Optional.empty() : GsonUtils.asText(element.get(nameField)).filter(name -> !name.isEmpty());
	}
}

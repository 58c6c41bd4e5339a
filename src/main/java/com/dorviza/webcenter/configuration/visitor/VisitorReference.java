package com.dorviza.webcenter.configuration.visitor;

import com.dorviza.webcenter.graph.EntityType;

import java.util.Optional;

/**
 * A reference found in a configuration document: the type of the object, and its id and name as
 * the document holds them. Setting the id writes it back into the document.
 */
public interface VisitorReference {

	EntityType getType();

	Optional<String> getId();

	void setId(String id);

	Optional<String> getName();
}

/*
 * Holds the script, entity references and optional query of a scriptable view list; script and
 * query start null, and getQuery wraps a null query as an empty Optional.
 */
package com.dorviza.webcenter.list.definition;

import com.dorviza.webcenter.graph.EntityReference;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * The script, the entities it references and the optional query of a scriptable view list.
 */
public class QueryDefinition implements Serializable {

	private static final long serialVersionUID = 1L;

	private String script;
	/**
	 * Final and only ever added to, but getReferences hands out this same list, so callers can
	 * change it too.
	 */
	private final List<EntityReference> references = new ArrayList<>();
	private String query;

	public String getScript() {
		return script;
	}

	public void setScript(String script) {
		this.script = script;
	}

	public List<EntityReference> getReferences() {
		return references;
	}

	public void addReference(EntityReference reference) {
		references.add(reference);
	}

	public Optional<String> getQuery() {
		return Optional.ofNullable(query);
	}

	public void setQuery(String query) {
		this.query = query;
	}
}

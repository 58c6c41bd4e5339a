/*
 * Binds the JavaScript rule handler to the no-dependency base, so rules get their own node and no
 * edges.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.javascript.JavaScriptScript;

/**
 * Indexes and imports JavaScript rules.
 */
public class JavascriptRuleIndexer extends NoDependencyIndexer<JavaScriptScript> {

	public JavascriptRuleIndexer() {
		super(EntityTypes.javascriptRule);
	}
}

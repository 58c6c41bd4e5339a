/*
 * Binds the language handler to the no-dependency base, so languages get their own node and no
 * edges.
 */
package com.dorviza.webcenter.graph.indexer;

import com.dorviza.webcenter.graph.EntityTypes;
import com.dorviza.webcenter.textcontent.TextContentLanguage;

/**
 * Indexes and imports text content languages.
 */
public class LanguageIndexer extends NoDependencyIndexer<TextContentLanguage> {

	public LanguageIndexer() {
		super(EntityTypes.language);
	}
}

package com.dorviza.webcenter.graph.data;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

/**
 * A document version attribute value as the configuration migration loads it into an entity graph
 * and reads it back from the graph JSON.
 */
public class ResolvedDocumentVersionAttribute extends DocVerAttrValue {
	private static final long serialVersionUID = 1L;
}

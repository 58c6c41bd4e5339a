package com.dorviza.webcenter.graph.saver.diff;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

/**
 * Pairs the attribute values of a document version by their attribute.
 */
public class DocumentVersionAttributeDiff extends ListDiff<DocVerAttrValue> {

	@Override
	protected Object key(DocVerAttrValue item) {
		return item.getAttributeID();
	}
}

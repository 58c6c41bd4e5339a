package com.dorviza.webcenter.graph.saver.diff.result;

import com.dorviza.webcenter.src.root.DocVerAttrValue;

import java.util.ArrayList;
import java.util.List;

/**
 * The document version attributes an import changed, as old and new values, recorded step by step from their diff
 * for the audit trail. An initial change is the one of an object the import created.
 */
public class DocumentVersionAttributeChanges {

	private final boolean initialEvent;
	private final List<DocVerAttrValue> oldValues = new ArrayList<>();
	private final List<DocVerAttrValue> newValues = new ArrayList<>();

	public DocumentVersionAttributeChanges(boolean initialEvent) {
		this.initialEvent = initialEvent;
	}

	public void onInsert(DocVerAttrValue data) {
		newValues.add(data);
	}

	public void onRemove(DocVerAttrValue existing) {
		oldValues.add(existing);
	}

	public void onUpdate(DocVerAttrValue source, DocVerAttrValue existing) {
		oldValues.add(existing);
		newValues.add(source);
	}

	public boolean isInitialEvent() {
		return initialEvent;
	}

	public List<DocVerAttrValue> getOldValues() {
		return oldValues;
	}

	public List<DocVerAttrValue> getNewValues() {
		return newValues;
	}
}

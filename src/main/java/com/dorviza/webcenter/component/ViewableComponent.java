package com.dorviza.webcenter.component;

import com.dorviza.webcenter.src.root.Attribute;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A component document as its viewer sees it: per document-reference attribute (by name, in the
 * order added) the versions the component is built of.
 */
public class ViewableComponent implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, ViewableComponentDocumentReference> documentReferences = new LinkedHashMap<>();

	public void addDocRef(Attribute attribute, ViewableComponentDocumentReference docRef) {
		documentReferences.put(attribute.getName(), docRef);
	}

	public Map<String, ViewableComponentDocumentReference> getDocumentReferences() {
		return documentReferences;
	}

	/**
	 * A component can be viewed when one of its reference attributes holds a version.
	 */
	public boolean isViewable() {
		return documentReferences.values().stream().anyMatch(ref -> !ref.getDocVersions().isEmpty());
	}
}

package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes only the references of the given attributes: those of an InDesign artwork whose
 * references carry an instance sequence (see ContentSourceHelper).
 */
public class InDesignDocRefPropFilter extends TextContentDocRefPropFilter {

	private static final long serialVersionUID = 1L;

	private final List<String> attributeNames;

	public InDesignDocRefPropFilter(List<String> attributeNames) {
		this.attributeNames = new ArrayList<>(attributeNames);
	}

	@Override
	public boolean accept(String attributeName, DocumentReferenceAttributeView docRef) {
		return attributeNames.contains(attributeName) && super.accept(attributeName, docRef);
	}
}

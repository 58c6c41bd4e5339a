package com.dorviza.webcenter.textcontent.util;

import com.dorviza.webcenter.src.root.view.DocumentReferenceAttributeView;

import java.io.Serializable;

/**
 * Chooses the document references of a document version whose referenced content is taken, by
 * the name of the reference attribute and the reference itself. This one takes every reference
 * that is not deleted.
 */
public class TextContentDocRefPropFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	public boolean accept(String attributeName, DocumentReferenceAttributeView docRef) {
		return docRef != null && !docRef.isDeleted();
	}
}

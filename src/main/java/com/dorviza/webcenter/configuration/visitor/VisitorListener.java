package com.dorviza.webcenter.configuration.visitor;

/**
 * Hears the references a visitor finds in a configuration document: references to objects of the
 * configuration, references to objects outside it, and the end of the document.
 */
public interface VisitorListener {

	void onReference(VisitorReference reference);

	void onExternalReference(VisitorReference reference);

	default void onComplete() {
	}
}

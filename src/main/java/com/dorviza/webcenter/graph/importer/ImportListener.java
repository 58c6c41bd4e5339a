package com.dorviza.webcenter.graph.importer;

import com.dorviza.webcenter.graph.EntityReference;

/**
 * Hears the events of a DependencyImporter. The short forms leave the parts they lack null.
 */
public interface ImportListener {

	void onEvent(ImportEvent event, EntityReference source, EntityReference target, String message);

	default void onEvent(ImportEvent event, EntityReference source, EntityReference target) {
		onEvent(event, source, target, null);
	}

	default void onEvent(ImportEvent event, EntityReference source, String message) {
		onEvent(event, source, null, message);
	}

	default void onEvent(ImportEvent event, EntityReference source) {
		onEvent(event, source, null, null);
	}

	default void onEvent(ImportEvent event, String message) {
		onEvent(event, null, null, message);
	}
}

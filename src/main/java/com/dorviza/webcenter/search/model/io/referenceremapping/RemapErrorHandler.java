package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Receives the problems found while the references of a saved search or dashboard are remapped
 * to the ids of another system. Errors stop the import, warnings only report. A handler that
 * only collects (such as a lambda) gets errors as warnings.
 */
@FunctionalInterface
public interface RemapErrorHandler {

	default void publishError(ErrorTag error) {
		publishWarning(error);
	}

	void publishWarning(ErrorTag warning);
}

package com.dorviza.webcenter.search.model.io.referenceremapping;

import com.valvonex.wc.ejb.ErrorTag;

/**
 * Receives the problems found while the references of a saved search or dashboard are remapped
 * to the ids of another system. Errors stop the import, warnings only report.
 */
public interface RemapErrorHandler {

	void publishError(ErrorTag error);

	void publishWarning(ErrorTag warning);
}

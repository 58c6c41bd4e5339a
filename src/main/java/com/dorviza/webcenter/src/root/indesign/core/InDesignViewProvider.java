/*
 * Contract for rendering a requested view over a server connection into bytes while recording
 * metrics, plus a resetState hook for implementations.
 */
package com.dorviza.webcenter.src.root.indesign.core;

import com.dorviza.webcenter.indesign.InDesignServerMetric;
import com.dorviza.webcenter.indesign.InDesignServerViewRequest;

public interface InDesignViewProvider {

	byte[] getView(InDesignServerConnection connection, InDesignServerViewRequest viewRequest, InDesignServerMetric metric);
	void resetState();
}

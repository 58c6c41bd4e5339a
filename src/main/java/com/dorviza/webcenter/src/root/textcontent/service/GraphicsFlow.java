package com.dorviza.webcenter.src.root.textcontent.service;

/**
 * Chooses how each graphic detail gets its symbol, source and location.
 */
public enum GraphicsFlow {
	/** Full graphics resolution with attribute lookups and URL construction. */
	DEFAULT,

	/** Use doc version ID directly as symbol name, source = WEBCENTER. */
	DOC_VERSION_ID
}

package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.archive.dto.ToggleArchiveRequest;

public interface WebCenterArchiveTM {
	/**
	 * Lookup name of the archive browsing toggle service.
	 */
	String JNDI_NAME = "WebCenterArchiveTM";

	/** 
	 * toggles archive browsing as given by the request
	 */
	boolean toggleArchiveBrowsing(ToggleArchiveRequest request);
}

/*
 * Extends the generic file reader with opening a source named by a URL string.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;

@NoCache
public interface URLReader extends GenericFileReader {

	/**
	 * Lookup name for this reader in JNDI.
	 */
	public static final String JNDI_NAME = "URLReader";
	public void open(final String url);

}

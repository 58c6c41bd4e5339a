/*
 * Default document perspective reader variant, marked NoCache, with its own lookup name.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;

@NoCache
public interface DefaultPerspectiveReader extends DocumentPerspectiveReader{

	public static final String JNDI_NAME = "DefaultPerspectiveReader";
	
}

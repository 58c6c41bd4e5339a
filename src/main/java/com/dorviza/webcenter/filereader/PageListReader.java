/*
 * A generic document reader that adds an open of a document version by login name.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;

@NoCache
public interface PageListReader extends GenericDocumentReader{

	public static final String JNDI_NAME = "PageListReader";

	public void open(String loginname, String versionId);

}

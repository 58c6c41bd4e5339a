/*
 * Declares a writer for migration data whose open method takes only a session id.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;

@NoCache
public interface MigrationWriter extends GenericFileWriter {
	
	String JNDI_NAME = "MigrationWriter";
	
    public void open(String sessionId);
}

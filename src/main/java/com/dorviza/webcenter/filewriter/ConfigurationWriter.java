/*
 * Declares a configuration writer whose open method takes a project id and ImportOptions and
 * returns a String.
 */
package com.dorviza.webcenter.filewriter;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.graph.importer.ImportOptions;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface ConfigurationWriter extends GenericFileWriter {

	String JNDI_NAME = "ConfigurationWriter";
	
    public String open(String sessionID, String projectID, ImportOptions importOptions) throws WebCenterRemoteException;
}

/*
 * A NoCache generic document reader that opens a given DocVersion for a user.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.src.root.DocVersion;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.IOException;

@NoCache
public interface StructuredContentDocReader extends GenericDocumentReader{

	public static final String JNDI_NAME = "StructuredContentDocReader";

	/**
	 * Also declares the checked IOException, which callers must catch or propagate.
	 */
	public void open(String userId, DocVersion docVersion) throws WebCenterRemoteException, IOException;

}

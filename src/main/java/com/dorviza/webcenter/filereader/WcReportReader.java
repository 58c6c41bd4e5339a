/*
 * A NoCache file reader that opens a named report for a login name, with a csv flag.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface WcReportReader extends GenericFileReader {

	public static final String JNDI_NAME = "WcReportReader";

	public void open(String loginname, String reportName, boolean csv) throws WebCenterRemoteException;
	
}

/*
 * A NoCache file reader that opens a proof report for a user from either of two request types,
 * both returning a ProofReportFile.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.wcrsdk.v1.requests.GenerateProofReportRequest;
import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.reports.proofreport.ProofReportFile;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.valvonex.wc.ejb.WebCenterRemoteException;

@NoCache
public interface ProofReportReader extends GenericFileReader {
	public static final String JNDI_NAME = "ProofReportReader";
	public ProofReportFile open(String userId, ProofReportRequest request) throws WebCenterRemoteException;
	/**
	 * Overload for the other request type; the argument's static type picks which open runs.
	 */
	public ProofReportFile open(String userId, GenerateProofReportRequest request) throws WebCenterRemoteException;
}

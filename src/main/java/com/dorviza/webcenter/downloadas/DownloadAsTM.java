package com.dorviza.webcenter.downloadas;

import com.dorviza.webcenter.downloadpresets.DownloadPresetsData;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.src.util.AppContext;

public interface DownloadAsTM {
	/**
	 * JNDI lookup name for this bean; lookups must use this exact string.
	 */
	public static final String JNDI_NAME = "DownloadAsTM";

	/**
	 * Submit a download request for a given documentId against the supplied download configuration
	 * @param userId Actor that is submitting the request
	 * @param documentId DocumentId to download
	 * @param perspectiveId DownloadAs PerspectiveId
	 * @param downloadPreset DownloadPreset parameters
	 */
	void submitDownloadAsRequest(String userId, String documentId, String perspectiveId, DownloadPresetsData downloadPreset);

	/**
	 * Process the callback received from Perspective Server
	 * @param userId Actor that submitted the request
	 * @param requestId Match with the originally submitted request id
	 * @param status Status from the callback
	 */
	void processCallback(String userId, String requestId, String status);

	/**
	 * Same inputs as submitDownloadAsRequest, plus an app context and the proof report to
	 * generate.
	 */
	void submitDownloadAsProofReport(String userIdentity, String documentId, String perspectiveId, DownloadPresetsData downloadPreset, AppContext context, ProofReportRequest proofReportRequest);
	
	void deletePerspective(String userId, String perspectiveId);

	boolean isPerspectiveExist(String userIdentity, String perspectiveId);

	/** Queues the proof report action to run in the background. */
	void generateProofReportAsynchronous(ProofReportGenerationAction action);

	/** Runs the proof report action in the background and waits until it has finished. */
	void generateProofReportSynchronous(ProofReportGenerationAction action);

}

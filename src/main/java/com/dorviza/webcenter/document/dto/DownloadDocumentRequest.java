package com.dorviza.webcenter.document.dto;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.reports.proofreport.ProofReportRequest;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.Serializable;

/**
 * A request to download a document version: the version, the perspective wanted (none for the
 * original file) and, for a proof report format, the report's settings.
 */
public class DownloadDocumentRequest implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String documentVersionID;
	private final String perspective;
	private final ProofReportRequest proofReportRequest;

	public DownloadDocumentRequest(String documentVersionID, String perspective, ProofReportRequest proofReportRequest) {
		this.documentVersionID = documentVersionID;
		this.perspective = perspective;
		this.proofReportRequest = proofReportRequest;
	}

	public String getDocumentVersionID() {
		return documentVersionID;
	}

	/** The perspective wanted; empty for the original file. */
	public String getPerspective() {
		return StringUtils.checkForValue(perspective) ? perspective : "";
	}

	public ProofReportRequest getProofReportRequest() {
		return proofReportRequest;
	}

	/**
	 * Rejects a request without a valid document version ID.
	 */
	public void validate() {
		if (!IdGenerator.isIDFormat(documentVersionID))
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, "A valid document version ID is required");
	}
}

/*
 * Holds per-request download switches, each false until its setter runs, and an optional map from
 * document type to perspective name. getPerspective reads that map through getPerspectives, which
 * substitutes an empty map when none was set.
 */
package com.dorviza.webcenter.document.dto;

import com.dorviza.webcenter.enums.DocumentTypes;
import com.dorviza.webcenter.functional.StringPredicates;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

public class DownloadConfigurationOptions implements Serializable {
	private static final long serialVersionUID = 1L;

	private boolean asCloudCall = false;

	private boolean useDocVersionDownloadName = false;

	private boolean asProofReportCall = false;

	private boolean disableApprovalStamp = false;

	private Map<DocumentTypes, String> perspectives;

	public void setUseDocVersionDownloadName(boolean useDocVersionDownloadName) {
		this.useDocVersionDownloadName = useDocVersionDownloadName;
	}

	public void setAsCloudCall(boolean val) {
		this.asCloudCall = val;
	}

	public boolean isCloudCall() {
		return this.asCloudCall;
	}

	public boolean useDocVersionDownloadName() {
		return this.useDocVersionDownloadName;
	}

	public boolean isProofReportCall() {
		return asProofReportCall;
	}

	public void setAsProofReportCall(boolean asProofReportCall) {
		this.asProofReportCall = asProofReportCall;
	}

	public boolean isDisableApprovalStamp() {
		return disableApprovalStamp;
	}

	public void setDisableApprovalStamp(boolean disableApprovalStamp) {
		this.disableApprovalStamp = disableApprovalStamp;
	}

	/**
	 * Stores the caller's map itself, so later changes to that map show through here; passing null
	 * makes getPerspectives return an empty map.
	 */
	public void setPerspectives(Map<DocumentTypes, String> perspectives) {
		this.perspectives = perspectives;
	}

	public Map<DocumentTypes, String> getPerspectives() {
		if (perspectives == null) {
			return Collections.emptyMap();
		}
		return perspectives;
	}

	/**
	 * A null type, a type with no entry, or an entry that StringPredicates.NotBlank rejects all
	 * give empty; otherwise the stored perspective name is returned.
	 */
	public Optional<String> getPerspective(DocumentTypes docType) {
		if (docType == null) {
			return Optional.empty();
		}
		return Optional.ofNullable(getPerspectives().get(docType)).filter(StringPredicates.NotBlank);
	}
}

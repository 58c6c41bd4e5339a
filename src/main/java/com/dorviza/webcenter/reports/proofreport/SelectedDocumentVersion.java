package com.dorviza.webcenter.reports.proofreport;

/**
 * Which versions of a document a proof report covers.
 */
public enum SelectedDocumentVersion {
	CURRENT, LATEST, ALL, PROOF_REPORT_NONE;

	/**
	 * Reads a selection such as "latest" or "LATEST", in any case. Null or an unknown text gives
	 * PROOF_REPORT_NONE.
	 */
	public static SelectedDocumentVersion fromString(String version) {
		if (version != null) {
			for (SelectedDocumentVersion value : values()) {
				if (value.name().equalsIgnoreCase(version.trim())) {
					return value;
				}
			}
		}
		return PROOF_REPORT_NONE;
	}
}

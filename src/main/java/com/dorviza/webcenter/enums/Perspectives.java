package com.dorviza.webcenter.enums;

import com.dorviza.webcenter.downloadpresets.DownloadPresetsConstants;

/**
 * The perspectives (download formats) the download code names: the original file of CAD
 * documents ("Native"), that of graphic documents ("Native Format"), and the proof report, whose
 * format names start with "Proof Report".
 */
public enum Perspectives {
	NATIVE("Native"),
	NATIVE_FORMAT(DownloadPresetsConstants.NATIVE_FORMAT),
	PROOF_REPORT("Proof Report");

	private final String name;

	Perspectives(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}

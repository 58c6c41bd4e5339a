package com.dorviza.webcenter.audittrail;

import java.io.Serializable;
import java.util.List;

/**
 * The version comment of a customization change, with the files the customization unpacked
 * (relative paths) and the name of the instance it was made on.
 */
public class CustomizationHistoryVersionComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private final HistoryVersionComment versionComment;
	private final List<String> relativeUnpackedPathStrings;
	private final String instanceName;

	public CustomizationHistoryVersionComment(HistoryVersionComment versionComment,
			List<String> relativeUnpackedPathStrings, String instanceName) {
		this.versionComment = versionComment;
		this.relativeUnpackedPathStrings = relativeUnpackedPathStrings;
		this.instanceName = instanceName;
	}

	public HistoryVersionComment getVersionComment() {
		return versionComment;
	}

	public List<String> getRelativeUnpackedPathStrings() {
		return relativeUnpackedPathStrings;
	}

	public String getInstanceName() {
		return instanceName;
	}
}

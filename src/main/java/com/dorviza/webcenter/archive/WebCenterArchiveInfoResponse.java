package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.graph.EntityReference;

import java.io.Serializable;

/**
 * The state of the archive project: the version of the bundled archive definition, and, once it is imported,
 * the archive project and the version it holds.
 */
public class WebCenterArchiveInfoResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private int targetVersion;
	private EntityReference archive;
	private Integer currentVersion;

	public int getTargetVersion() {
		return targetVersion;
	}

	public void setTargetVersion(int targetVersion) {
		this.targetVersion = targetVersion;
	}

	/** The archive project, or null when it is not imported. */
	public EntityReference getArchive() {
		return archive;
	}

	public void setArchive(EntityReference archive) {
		this.archive = archive;
	}

	/** The version the imported archive holds, or null. */
	public Integer getCurrentVersion() {
		return currentVersion;
	}

	public void setCurrentVersion(Integer currentVersion) {
		this.currentVersion = currentVersion;
	}
}

package com.dorviza.webcenter.archive;

/** archiving of project history */
public interface WebCenterColdStorageTM {
	/**
	 * archiveProjectHistory takes a numeric project ID, not an ObjectID as the other services do.
	 */
	String JNDI_NAME = "WebCenterColdStorageTM";

	/* returns true if cold storage archive directory exists and is accessible in read mode for the application   */
	boolean isArchiveAvailable();
	/* migrates old history for a folder: for all its subfolders */
	int archiveProjectHistory(int projectId);

}

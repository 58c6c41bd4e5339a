package com.dorviza.webcenter.archive;

import com.dorviza.webcenter.graph.EntityReference;

import java.util.Optional;

/**
 * Callers may use the result of getProjectInfo without checking for null.
 */
public interface WebCenterArchiveProjectTM {
	String JNDI_NAME = "WebCenterArchiveProjectTM";
	
	/** 
	 * loads all archived project info, rules, attributes and archived documents/versions
	 * 
	 * @return must not be null 
	 */
	WebCenterArchiveInfoResponse getProjectInfo();

	/** The project or template that holds the archive, if there is one. */
	Optional<EntityReference> findProject();

	/** Imports the archive definition and returns the project that holds it. */
	EntityReference importArchive();
}

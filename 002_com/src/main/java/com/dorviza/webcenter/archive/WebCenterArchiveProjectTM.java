package com.dorviza.webcenter.archive;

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
}

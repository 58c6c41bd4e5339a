package com.dorviza.webcenter.graph;

import com.dorviza.webcenter.util.VersionUtils;

import java.io.Serializable;

/**
 * Who exported or imported a graph, from which system and version, and, for an export, the
 * configuration, file name and time (milliseconds since the epoch). It is written with the graph's
 * JSON.
 */
public class GraphMetadata implements Serializable {
	private static final long serialVersionUID = 1L;

	private String userName;
	private String fullName;
	private String email;
	private String systemUrl;
	/** The version of the system that created this metadata. */
	private String wcrVersion = VersionUtils.webcenterVersionString;
	private String configName;
	private String exportFileName;
	private long dateTime;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSystemUrl() {
		return systemUrl;
	}

	public void setSystemUrl(String systemUrl) {
		this.systemUrl = systemUrl;
	}

	public String getWcrVersion() {
		return wcrVersion;
	}

	public void setConfigName(String configName) {
		this.configName = configName;
	}

	public void setExportFileName(String exportFileName) {
		this.exportFileName = exportFileName;
	}

	public long getDateTime() {
		return dateTime;
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}
}

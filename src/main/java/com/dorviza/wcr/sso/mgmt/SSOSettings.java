package com.dorviza.wcr.sso.mgmt;

import java.io.Serializable;
import java.util.List;

/**
 * The sign-on settings as the configuration comparison reads them: the system configuration and
 * the configured sign-on instances.
 */
public class SSOSettings implements Serializable {

	private static final long serialVersionUID = 1L;

	private final SSOSystemConfig systemConfig;
	private final List<SSOInstanceConfigRecord> instances;

	public SSOSettings(SSOSystemConfig systemConfig, List<SSOInstanceConfigRecord> instances) {
		this.systemConfig = systemConfig;
		this.instances = instances;
	}

	public SSOSystemConfig getSystemConfig() {
		return systemConfig;
	}

	public List<SSOInstanceConfigRecord> getInstances() {
		return instances;
	}
}

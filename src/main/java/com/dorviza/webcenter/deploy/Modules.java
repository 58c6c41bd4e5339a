package com.dorviza.webcenter.deploy;

/**
 * The modules whose required assets DeploymentConfigurationTM can check.
 */
public enum Modules {
	PCM
}

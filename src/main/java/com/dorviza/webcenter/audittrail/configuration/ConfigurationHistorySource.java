package com.dorviza.webcenter.audittrail.configuration;

/**
 * The history table a configuration history record was read from.
 */
public enum ConfigurationHistorySource {
    systemHistory,
    projectHistory
}

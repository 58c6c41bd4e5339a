/*
 * Ties the generic entity loader contract to NamedConfiguration, adding no methods.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.configuration.NamedConfiguration;

public interface INamedConfigurationLoader extends IEntityLoader<NamedConfiguration> {
}

package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.configuration.NamedConfiguration;

public interface INamedConfigurationSaver extends IEntitySaver<NamedConfiguration> {
}

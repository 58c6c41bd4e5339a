package com.dorviza.webcenter.graph.module;

import com.dorviza.webcenter.graph.loader.ICharacteristicLoader;
import com.dorviza.webcenter.graph.loader.impl.DefaultCharacteristicLoader;
import com.google.inject.AbstractModule;

/**
 * Default implementation of the guice binding specific for the indexer.
 */
public class DefaultIndexerModule extends AbstractModule {

  /* (non-Javadoc)
   * @see com.google.inject.AbstractModule#configure()
   */
  @Override
  protected void configure() {
    // One loader, built when this module is configured, is shared by every ICharacteristicLoader
    // injection.
    this.bind(ICharacteristicLoader.class).toInstance(new DefaultCharacteristicLoader());
  }

}

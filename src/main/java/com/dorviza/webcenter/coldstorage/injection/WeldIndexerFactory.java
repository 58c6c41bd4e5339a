/*
 * Supplies the indexer for a table specification by scanning every injected ATableIndexer bean and
 * returning the first whose table is an instance of the specification's table class.
 */
package com.dorviza.webcenter.coldstorage.injection;

import com.dorviza.wcr.db.definition.enums.TableSpecification;
import com.dorviza.webcenter.coldstorage.indexer.ATableIndexer;
import com.dorviza.webcenter.coldstorage.indexer.IIndexFactory;

import jakarta.enterprise.context.ApplicationScoped;
import jakarta.enterprise.inject.Instance;
import jakarta.inject.Inject;

@ApplicationScoped
public class WeldIndexerFactory implements IIndexFactory {
  @Inject
  Instance<ATableIndexer<?>> indexerList;

  @Override
  public ATableIndexer<?> getIndexer(TableSpecification spec) {
    for (final var indexer : indexerList) {
      if (spec.getTableClass().isInstance(indexer.table())) {
        return indexer;
      }
    }
    // Reached only when no bean matches, so callers never get null back.
    throw new IllegalArgumentException("No Indexer found for " + spec);
  }
}

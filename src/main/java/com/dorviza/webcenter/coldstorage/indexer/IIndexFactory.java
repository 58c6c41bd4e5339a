/*
 * Resolves the indexer for a table specification.
 */
package com.dorviza.webcenter.coldstorage.indexer;

import com.dorviza.wcr.db.definition.enums.TableSpecification;

public interface IIndexFactory {

    ATableIndexer<?> getIndexer(TableSpecification spec);

}

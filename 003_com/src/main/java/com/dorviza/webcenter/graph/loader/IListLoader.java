package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.root.WcList;

/**
 * Loader for lists; adds nothing beyond the generic entity loader.
 */
public interface IListLoader extends IEntityLoader<WcList> {
}

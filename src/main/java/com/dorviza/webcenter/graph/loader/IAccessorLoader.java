/*
 * Loads Accessor entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.filestore.Accessor;

public interface IAccessorLoader extends IEntityLoader<Accessor> {
}

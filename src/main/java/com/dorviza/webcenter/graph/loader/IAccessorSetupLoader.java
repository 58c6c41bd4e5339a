/*
 * Loads AccessorSetup entities by id or key, adding nothing to IEntityLoader.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.filestore.AccessorSetup;

public interface IAccessorSetupLoader extends IEntityLoader<AccessorSetup> {
}

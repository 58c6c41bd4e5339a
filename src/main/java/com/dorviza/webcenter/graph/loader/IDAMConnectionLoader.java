/*
 * Loads DAMConnection entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.src.dam.DAMConnection;

public interface IDAMConnectionLoader extends IEntityLoader<DAMConnection> {
}

/*
 * Narrows the generic entity saver to DAM connections, with no members of its own.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.dam.DAMConnection;

public interface IDAMConnectionSaver extends IEntitySaver<DAMConnection> {
}

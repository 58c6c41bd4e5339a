/*
 * Narrows the generic entity saver to folders, with no members of its own.
 */
package com.dorviza.webcenter.graph.saver;

import com.dorviza.webcenter.src.root.Folder;

public interface IFolderSaver extends IEntitySaver<Folder> {
}

/*
 * Loads FilePointer entities by id or key through the IEntityLoader contract.
 */
package com.dorviza.webcenter.graph.loader;

import com.dorviza.webcenter.filestore.FilePointer;

public interface IFilePointerLoader extends IEntityLoader<FilePointer> {
}

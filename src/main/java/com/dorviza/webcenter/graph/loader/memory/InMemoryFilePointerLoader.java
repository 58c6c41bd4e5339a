/*
 * Serves FilePointer lookups by id and key from the in-memory model through the inherited
 * InMemoryLoader.
 */
package com.dorviza.webcenter.graph.loader.memory;

import com.dorviza.webcenter.filestore.FilePointer;
import com.dorviza.webcenter.graph.EntityType;
import com.dorviza.webcenter.graph.loader.IFilePointerLoader;

/**
 * Loads FilePointer objects from the in-memory model.
 */
public class InMemoryFilePointerLoader extends InMemoryLoader<FilePointer> implements IFilePointerLoader {
    @Override
    protected EntityType getType() {
        // InMemoryLoader passes this type to every model lookup it makes.
        return EntityType.FILE_POINTER;
    }
}

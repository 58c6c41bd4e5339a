package com.dorviza.webcenter.filestore.interfaces;

import com.dorviza.webcenter.filestore.FilePointer;

/**
 * Stores the hash and size a stream computed into the file pointer's row.
 */
@FunctionalInterface
public interface FileHashSaveCallback {

	void save(FilePointer filePointer);
}

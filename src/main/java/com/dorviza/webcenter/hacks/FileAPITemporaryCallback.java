package com.dorviza.webcenter.hacks;

import com.dorviza.webcenter.filestore.FileHashCallback;
import com.dorviza.webcenter.filestore.FilePointer;

/**
 * The file streams save the hash and size they computed into the file pointer's row through
 * this, in a context of its own.
 */
public final class FileAPITemporaryCallback {

	private FileAPITemporaryCallback() {
	}

	public static void saveFileHash(FilePointer filePointer) {
		FileHashCallback.doNotUseThisMethod(filePointer);
	}
}

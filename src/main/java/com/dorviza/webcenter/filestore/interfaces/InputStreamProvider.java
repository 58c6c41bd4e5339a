package com.dorviza.webcenter.filestore.interfaces;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Something whose stored data can be read as a stream.
 */
public interface InputStreamProvider {

	InputStream openInputStream() throws IOException, FileDoesNotExistException;
}

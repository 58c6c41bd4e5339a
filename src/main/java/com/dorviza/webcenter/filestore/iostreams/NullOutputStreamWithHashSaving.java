package com.dorviza.webcenter.filestore.iostreams;

import java.io.OutputStream;

/**
 * Discards everything written to it; read-only accessors hand it out instead of opening their
 * storage. It has no file pointer, so nothing is hashed or saved.
 */
public class NullOutputStreamWithHashSaving extends OutputStreamWithHashSaving {

	public NullOutputStreamWithHashSaving() {
		super(null, OutputStream.nullOutputStream());
	}
}

/*
 * Both write overrides return at once, so the bytes passed in are dropped and never kept.
 */
package com.dorviza.webcenter.external.io;

import java.io.OutputStream;

/**
 * Discards everything written to it.
 */
public class NullOutputStream extends OutputStream {

	@Override
	public void write(int b) {
	}

	@Override
	public void write(byte[] b, int off, int len) {
	}
}

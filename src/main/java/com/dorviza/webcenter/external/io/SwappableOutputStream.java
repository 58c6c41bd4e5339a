package com.dorviza.webcenter.external.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes to a target that can be replaced while writers keep the same stream.
 */
public class SwappableOutputStream extends OutputStream {

	private OutputStream target;

	public SwappableOutputStream(OutputStream target) {
		this.target = target;
	}

	/**
	 * Sends later writes to the given stream.
	 *
	 * @return the stream written to until now; the caller closes it
	 */
	public synchronized OutputStream swap(OutputStream newTarget) {
		OutputStream old = this.target;
		this.target = newTarget;
		return old;
	}

	@Override
	public synchronized void write(int b) throws IOException {
		target.write(b);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) throws IOException {
		target.write(b, off, len);
	}

	@Override
	public synchronized void flush() throws IOException {
		target.flush();
	}

	@Override
	public synchronized void close() throws IOException {
		target.close();
	}
}

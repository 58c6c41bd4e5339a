package com.dorviza.webcenter.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A {@link Process} that hands every call to the process it wraps. Subclasses add behaviour; a
 * subclass has a public constructor taking the wrapped {@link Process}, so wrappers can be
 * stacked by {@link WrappingJavaProcBuilder}.
 */
public class ProcessWrapper extends Process {

	private final Process wrapped;

	public ProcessWrapper(Process wrapped) throws IOException {
		this.wrapped = wrapped;
	}

	@Override
	public OutputStream getOutputStream() {
		return wrapped.getOutputStream();
	}

	@Override
	public InputStream getInputStream() {
		return wrapped.getInputStream();
	}

	@Override
	public InputStream getErrorStream() {
		return wrapped.getErrorStream();
	}

	@Override
	public int waitFor() throws InterruptedException {
		return wrapped.waitFor();
	}

	@Override
	public int exitValue() {
		return wrapped.exitValue();
	}

	@Override
	public boolean isAlive() {
		return wrapped.isAlive();
	}

	@Override
	public void destroy() {
		wrapped.destroy();
	}
}

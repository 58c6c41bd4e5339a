package com.dorviza.webcenter.external.io;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thread to copy bytes between an input and an output stream. 
 */
public class ByteCopyThread extends CopyThread {

	private static final int BUFFER_SIZE = 1024;
	
	private final InputStream in;
	
	private final OutputStream out;
	
	private final int bufferSize;

	/**
	 * Create a {@link ByteCopyThread} object.
	 * 
	 * @param in - The input stream
	 * @param out - The output stream
	 */
	public ByteCopyThread(InputStream in, OutputStream out) {
		this(in, out, BUFFER_SIZE, null);
	}
	
	/**
	 * Create a {@link ByteCopyThread} object. Optionally set the buffer-size.
	 * 
	 * @param in - The input stream
	 * @param out - The output stream
	 * @param bufferSize - The buffer-size
	 */
	public ByteCopyThread(InputStream in, OutputStream out, int bufferSize) {
		this(in, out, bufferSize, null);
	}
	
	/**
	 * Create a {@link ByteCopyThread} object. Optionally set the thread-name, which is appended to the default
	 * threadname.
	 * 
	 * @param in - The input stream
	 * @param out - The output stream
	 * @param name - The thread name
	 */
	public ByteCopyThread(InputStream in, OutputStream out, String name) {
		this(in, out, BUFFER_SIZE, name);
	}
	
	/**
	 * Create a {@link ByteCopyThread} object. Optionally set the thread-name, which is appended to the default
	 * threadname. Optionally set the buffer-size.
	 * 
	 * @param in - The input stream
	 * @param out - The output stream
	 * @param bufferSize - The buffer-size
	 * @param name - The thread name
	 */
	public ByteCopyThread(InputStream in, OutputStream out, int bufferSize, String name) {
		super();
		
		if (name != null) {
			this.setName(ByteCopyThread.class.getName() + ": " + name);
		}
		else {
			this.setName(ByteCopyThread.class.getName());
		}
		this.setDaemon(true);
		
		if (in == null) {
			throw new IllegalArgumentException("in can not be null");
		}
		else if (out == null) {
			throw new IllegalArgumentException("out can not be null");
		}
		
		this.bufferSize = Math.max(1, bufferSize);
		this.in = new BufferedInputStream(in, 2 * this.bufferSize);
		this.out = new BufferedOutputStream(out, 2 * this.bufferSize);
	}

	@Override
	public void run() {
		byte[] buffer = new byte[this.bufferSize];
		int bufferReadCount = 0;
				
		try {
			while (this.active && bufferReadCount >= 0) {
				do {
					bufferReadCount = this.in.read(buffer);
					if (bufferReadCount > 0) {
						this.out.write(buffer, 0, bufferReadCount);
					}
				} while (this.active && bufferReadCount == buffer.length);
				
				this.out.flush();
			}
		} catch (IOException e) {
			/*
			 * The thread ends when reading or writing fails.
			 */
		}
	}
}

package com.dorviza.webcenter.external.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Thread to copy characters between an input and an output stream: A line is
 * seen as an unity. For binary data {@link ByteCopyThread} is the way to go.
 * 
 */
public class LineCopyThread extends CopyThread {

	private final BufferedReader in;

	private final BufferedWriter out;

	/**
	 * Create a {@link LineCopyThread} object.
	 * 
	 * @param in - The input stream
	 * @param out - The output stream
	 */
	public LineCopyThread(BufferedReader in, BufferedWriter out) {
		this(in, out, null);
	}

	/**
	 * Create a {@link LineCopyThread} object. Optionally set the thread-name,
	 * which is appended to the default threadname.
	 * 
	 * @param in - The input stream
	 * @param out - The output stream
	 * @param name - The thread name
	 */
	public LineCopyThread(BufferedReader in, BufferedWriter out, String name) {
		super();

		if (name != null) {
			this.setName(LineCopyThread.class.getName() + ": " + name);
		} else {
			this.setName(LineCopyThread.class.getName());
		}
		this.setDaemon(true);

		if (in == null) {
			throw new IllegalArgumentException("in can not be null");
		} else if (out == null) {
			throw new IllegalArgumentException("out can not be null");
		}

		this.in = in;
		this.out = out;
	}

	@Override
	public void run() {
		String buffer = null;

		try {
			do {
				buffer = this.in.readLine();
				if (buffer != null) {
					this.out.write(buffer);
					this.out.newLine();
					this.out.flush();
				}
			} while (this.active && buffer != null);
		} catch (IOException e) {
			/*
			 * The thread ends when reading or writing fails.
			 */
		}
	}
}

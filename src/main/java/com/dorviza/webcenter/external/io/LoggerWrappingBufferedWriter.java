package com.dorviza.webcenter.external.io;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A {@link BufferedWriter} that hands every written line to a logger, so the output of a child process
 * can be drained by a {@link LineCopyThread} into the log.
 */
public class LoggerWrappingBufferedWriter extends BufferedWriter {

	/**
	 * Create a writer that logs each line at INFO on the given logger.
	 *
	 * @param logger - The logger receiving the lines
	 */
	public LoggerWrappingBufferedWriter(final Logger logger) {
		super(new Writer() {
			private final StringBuilder line = new StringBuilder();

			@Override
			public void write(char[] cbuf, int off, int len) {
				for (int i = off; i < off + len; i++) {
					char c = cbuf[i];
					if (c == '\n') {
						logLine();
					} else if (c != '\r') {
						line.append(c);
					}
				}
			}

			private void logLine() {
				if (line.length() > 0) {
					logger.log(Level.INFO, line.toString());
				}
				line.setLength(0);
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
				logLine();
			}
		});
	}

	@Override
	public void newLine() throws IOException {
		super.newLine();
		flush();
	}
}

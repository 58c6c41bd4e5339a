package com.dorviza.webcenter.search.sdk.streamwriter;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Collects an answer that may be large (a search's results) in a temporary file, so the answer's
 * headers can still be set once it is complete; output() then writes it to the answer's writer.
 * destroy() removes the file.
 */
public class BigOutputStreamHelper extends Writer {

	private final Writer target;
	private final File file;
	private final Writer buffer;

	public BigOutputStreamHelper(HttpServletRequest request, HttpServletResponse response, Writer target) throws IOException {
		this.target = target;
		this.file = File.createTempFile("searchoutput", ".tmp");
		this.buffer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8);
	}

	@Override
	public void write(char[] cbuf, int off, int len) throws IOException {
		buffer.write(cbuf, off, len);
	}

	@Override
	public void flush() throws IOException {
		buffer.flush();
	}

	@Override
	public void close() throws IOException {
		buffer.close();
	}

	/** Writes what was collected to the answer's writer. */
	public void output() throws IOException {
		buffer.close();
		try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
			in.transferTo(target);
		}
		target.flush();
	}

	/** Removes what was collected. */
	public void destroy() {
		try {
			buffer.close();
		} catch (IOException e) {
			// already closed
		}
		file.delete();
	}
}

/*
 * Builds a multipart/form-data request body on a caller's stream. A caller makes a boundary with
 * createBoundary, opens a connection with createConnection and sets its Content-Type from
 * getContentType. It then writes fields and files in any order and calls close last to emit the
 * final boundary. Each part is flushed once written.
 */
package com.dorviza.webcenter.src.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Writes the body of a multipart/form-data POST: each field and file is a part that starts with
 * the boundary; close writes the closing boundary and closes the stream.
 */
public class MultiPartFormOutputStream {

	/**
	 * CRLF, which the multipart format uses between header lines and around part bodies.
	 */
	private static final String NEWLINE = "\r\n";
	private static final String PREFIX = "--";

	private final DataOutputStream out;
	private final String boundary;

	public MultiPartFormOutputStream(OutputStream os, String boundary) {
		if (os == null)
			throw new IllegalArgumentException("Output stream is required.");
		if (boundary == null || boundary.length() == 0)
			throw new IllegalArgumentException("Boundary stream is required.");
		this.out = new DataOutputStream(os);
		this.boundary = boundary;
	}

	public void writeField(String name, boolean value) throws IOException {
		writeField(name, Boolean.toString(value));
	}

	public void writeField(String name, String value) throws IOException {
		if (name == null)
			throw new IllegalArgumentException("Name cannot be null or empty.");
		// Each part opens with "--" plus the boundary; a null value still yields a part with an
		// empty body.
		writeText(PREFIX + boundary + NEWLINE);
		writeText("Content-Disposition: form-data; name=\"" + name + "\"" + NEWLINE);
		writeText(NEWLINE);
		if (value != null)
			writeText(value);
		writeText(NEWLINE);
		out.flush();
	}

	/** The file as part name, under its own file name; a null mime type sends it as bytes. */
	public void writeFile(String name, String mimeType, File file) throws IOException {
		if (file == null)
			throw new IllegalArgumentException("File cannot be null.");
		if (!file.exists())
			throw new IllegalArgumentException("File does not exist.");
		// try-with-resources closes the file stream even when writing fails, while the multipart
		// stream stays open for further parts.
		try (InputStream is = new FileInputStream(file)) {
			writeFile(name, mimeType, file.getName(), is);
		}
	}

	public void writeFile(String name, String mimeType, String fileName, InputStream is) throws IOException {
		if (is == null)
			throw new IllegalArgumentException("Input stream cannot be null.");
		if (fileName == null || fileName.length() == 0)
			throw new IllegalArgumentException("File name cannot be null or empty.");
		writeText(PREFIX + boundary + NEWLINE);
		writeText("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + fileName + "\"" + NEWLINE);
		writeText("Content-Type: " + (mimeType == null ? "application/octet-stream" : mimeType) + NEWLINE);
		writeText(NEWLINE);
		// transferTo copies all remaining bytes of is without closing it, so the caller still owns
		// that stream.
		is.transferTo(out);
		writeText(NEWLINE);
		out.flush();
	}

	/** Ends the body and closes the stream. */
	public void close() throws IOException {
		// The closing delimiter has "--" on both sides of the boundary; since the stream is then
		// closed, no part can follow.
		writeText(PREFIX + boundary + PREFIX + NEWLINE);
		out.flush();
		out.close();
	}

	private void writeText(String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	public static String createBoundary() {
		// Twenty dashes plus the 32 hex digits of a random UUID make the boundary unlikely to
		// occur inside the body.
		return "--------------------" + UUID.randomUUID().toString().replace("-", "");
	}

	/** A connection for a POST of a body: output on, no caching. */
	public static URLConnection createConnection(URL url) throws IOException {
		URLConnection urlConn = url.openConnection();
		// Only HTTP connections have a request method; other kinds just get output enabled.
		if (urlConn instanceof java.net.HttpURLConnection) {
			((java.net.HttpURLConnection) urlConn).setRequestMethod("POST");
		}
		urlConn.setDoInput(true);
		urlConn.setDoOutput(true);
		urlConn.setUseCaches(false);
		urlConn.setDefaultUseCaches(false);
		return urlConn;
	}

	/**
	 * The boundary here must be the same one given to the constructor, or the receiver cannot
	 * split the parts.
	 */
	public static String getContentType(String boundary) {
		return "multipart/form-data; boundary=" + boundary;
	}
}

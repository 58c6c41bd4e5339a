package com.dorviza.webcenter.inputreader;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

/**
 * Reads the content found at an http or https source URL, for a document that is uploaded from a
 * URL. The connection is opened on the first getInputStream and closed with the reader.
 */
public class URLSourceReader implements AutoCloseable {

    private final URL url;
    private InputStream inputStream;

    public URLSourceReader(String sourceURL) throws IOException {
        try {
            this.url = URI.create(sourceURL).toURL();
        } catch (IllegalArgumentException e) {
            throw new MalformedURLException("Invalid source URL: " + sourceURL);
        }
        if (!"http".equals(url.getProtocol()) && !"https".equals(url.getProtocol())) {
            throw new MalformedURLException("Not an http or https source URL: " + sourceURL);
        }
    }

    public InputStream getInputStream() throws IOException {
        if (inputStream == null) {
            inputStream = url.openStream();
        }
        return inputStream;
    }

    @Override
    public void close() throws IOException {
        if (inputStream != null) {
            inputStream.close();
        }
    }
}

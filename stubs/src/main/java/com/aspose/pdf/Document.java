package com.aspose.pdf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the commercial PDF library's document, which no registry serves: only the members
 * the content PDF report calls. It edits no PDF: opening one refuses with an IOException, which the
 * report handles by logging and leaving the page without stamps.
 */
public class Document implements AutoCloseable {

    private final List<Page> pages = new ArrayList<>();

    public Document(InputStream inputStream) throws IOException {
        throw new IOException("No PDF editor in this build: the document cannot be opened");
    }

    public List<Page> getPages() {
        return pages;
    }

    public void save(OutputStream outputStream) throws IOException {
        throw new IOException("No PDF editor in this build: the document cannot be saved");
    }

    @Override
    public void close() {
    }
}

package com.aspose.pdf.facades;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the commercial PDF library's file editor (see com.aspose.pdf.Document): it joins
 * no PDF files, so concatenation refuses with an IOException, which the report handles by
 * returning no PDF.
 */
public class PdfFileEditor {

    public boolean concatenate(InputStream[] inputStreams, OutputStream outputStream) throws IOException {
        throw new IOException("No PDF editor in this build: the PDF files cannot be joined");
    }
}

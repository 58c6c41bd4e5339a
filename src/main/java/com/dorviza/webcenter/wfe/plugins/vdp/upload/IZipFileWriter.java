package com.dorviza.webcenter.wfe.plugins.vdp.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipOutputStream;

/**
 * The Interface IZipFileWriter.
 */
public interface IZipFileWriter
{

    /** The Constant BUFFER_SIZE. */
    public static final int BUFFER_SIZE = 65536;// 64KB

    /**
     * Write the contents of the stream to the zip.
     *
     * @param inputStream
     *            the input stream
     * @param zipOut
     *            the zip out
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void write(InputStream inputStream, ZipOutputStream zipOut) throws IOException;
}

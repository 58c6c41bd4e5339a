package com.dorviza.webcenter.wfe.plugins.vdp.upload;

import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;

import java.io.IOException;
import java.util.zip.ZipOutputStream;

/**
 * Zip writer for VDP content.
 */
public interface IVDPZipWriter
{
    /**
     * Write a file to the outputstream that maps to this docversion.
     *
     * @param docversion
     *            the docversion
     * @param document
     *            the document
     * @param zipOut
     *            the output stream
     * @param handler
     *            the handler
     * @throws IOException
     *             Signals that an I/O exception has occurred.
     */
    void writeFile(DocVersion docversion, Document document, ZipOutputStream zipOut, IZipFileWriter handler) throws IOException;

}

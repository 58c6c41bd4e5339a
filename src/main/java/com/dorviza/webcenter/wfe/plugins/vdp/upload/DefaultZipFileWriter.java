package com.dorviza.webcenter.wfe.plugins.vdp.upload;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipOutputStream;

/**
 * The default IZipFileWriter implementation, simply copies the data as is into
 * the zip.
 */
public class DefaultZipFileWriter implements IZipFileWriter
{
    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.upload.IZipFileWriter#write(java.io.InputStream, java.util.zip.ZipOutputStream)
     */
    @Override
    public void write(InputStream inputStream, ZipOutputStream zipOut) throws IOException
    {
        byte[] buffer = new byte[IZipFileWriter.BUFFER_SIZE];
        int length = 0;
        // Copies in 64 KB chunks until end of stream; only length bytes are written because the
        // last read may fill the buffer partially. Neither stream is closed here.
        while ((length = inputStream.read(buffer)) != -1)
        {
            zipOut.write(buffer, 0, length);
        }
    }

}

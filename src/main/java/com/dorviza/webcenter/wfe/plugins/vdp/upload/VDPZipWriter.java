/*
 * Writes one document version into an open zip stream as a single entry named after its document.
 * The file is resolved through the application's file API; if that throws, the error is logged and
 * no entry is written. Otherwise the content is streamed through the given IZipFileWriter. If the
 * file store reports the file missing, it is streamed again from the Esko Cloud download.
 * ZipUploadEntity calls this once per document version with either a plain copy writer or a
 * dataset-filtering writer.
 */
package com.dorviza.webcenter.wfe.plugins.vdp.upload;

import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.dam.eskocloud.EskoCloudDownloadStreamUtil;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.Document;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;
import com.google.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The Class VDPZipWriter writes a vdp graph as a zip archive.
 */
public class VDPZipWriter implements IVDPZipWriter
{

    /** The Constant logger. */
    private static final Logger logger = LogMgr.getLogger(VDPZipWriter.class);

    /** The Constant BUFFER_SIZE. */
    public static final int BUFFER_SIZE = 65536;// 64KB

    /** The ctx. */
    @Inject
    AppContext ctx;

    /* (non-Javadoc)
     * @see com.dorviza.webcenter.wfe.plugins.vdp.upload.IVDPZipWriter#writeFile(com.dorviza.webcenter.src.root.DocVersion, com.dorviza.webcenter.src.root.Document, java.util.zip.ZipOutputStream, com.dorviza.webcenter.wfe.plugins.vdp.upload.IZipFileWriter)
     */
    @Override
    public void writeFile(DocVersion docversion, Document document, ZipOutputStream zipOut, IZipFileWriter handler) throws IOException
    {

        RemoteFile file = null;

        try
        {
            file = this.ctx.fileAPI().getDocVersionFile(docversion);
        }
        catch (Exception e)
        {
            logger.log(Level.SEVERE, e, () -> "Failed to load the remotefile for docversion " + docversion.getObjectID());
            // Returning before putNextEntry leaves no empty entry behind; the archive simply lacks
            // this file.
            return;
        }

        String documentName = document.getName();
        // workaround for the fonts.zip file
        if ("fonts.zip".equalsIgnoreCase(documentName))
        {
            // Any casing such as "Fonts.ZIP" is normalised to the lowercase name "fonts.zip".
            documentName = "fonts.zip";
        }
        // The entry is opened before either source is read, so the fallback download writes into
        // this same entry.
        zipOut.putNextEntry(new ZipEntry(documentName));

        try (InputStream inputStream = file.openInputStream())
        {
            // The handler must not close zipOut, since later entries still go to it; the filtering
            // writer wraps the stream for this reason.
            handler.write(inputStream, zipOut);
        }
        catch (FileDoesNotExistException e)
        {
            // fall back to the esko cloud download when the file is not in the file store
            try (EskoCloudDownloadStreamUtil download = new EskoCloudDownloadStreamUtil(this.ctx, docversion.getObjectID());
                    InputStream cloudInputStream = download.getStream())
            {
                handler.write(cloudInputStream, zipOut);
            }
            catch (SQLException ex)
            {
                // A SQLException from the cloud download is rethrown as a WebCenterRemoteException
                // tagged as an unknown SQL error.
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
            }
        }
        // This is reached only when one of the writes succeeded; any other IOException propagates
        // with the entry still open.
        zipOut.closeEntry();
    }

}

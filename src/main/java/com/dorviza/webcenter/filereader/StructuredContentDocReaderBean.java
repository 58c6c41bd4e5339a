/*
 * Exports the structured content of a document version to a zip file through
 * StructuredContentTMBean and streams it to a remote client through the inherited reader. Both
 * open overloads fill scZipFile; the configuration variant also reports the zip size back to the
 * caller. getInputStream reads that file, and close ends the bean.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.TempFile;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.structuredcontent.StructuredContentTMBean;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Stateful EJB bean which allows the download of structured content.
 */
@Stateful(name = "StructuredContentDocReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(StructuredContentDocReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentDocReaderBean extends GenericReaderBean implements StructuredContentDocReader {

    /**
     * Set by either open overload and read by getInputStream, which does no null check, so reading
     * before open fails.
     */
    private TempFile scZipFile;

    @EJB
    private StructuredContentTMBean scTMBean;

    @WCRUser
    public DownloadConfiguration open(final String userIdentity, final DownloadConfiguration config) {
        try {
            // An IOException from the export is rethrown as a WebCenterRemoteException.
            scZipFile = scTMBean.exportStructuredContent(userIdentity, config.getVersion());
            // The size is written into the caller's own configuration object, which is then
            // returned, so the client learns the content length before reading.
            config.setContentLength(scZipFile.size());
            return config;
        } catch (IOException e) {
            throw WebCenterRemoteException.from(e);
        }
    }

    @WCRUser
    @Override
    public void open(final String userIdentity, final DocVersion docVersion) throws WebCenterRemoteException, IOException {
        // The ID format is checked before exporting, so a malformed version ID is rejected with an
        // invalid-parameter error and no export starts.
        if (!IdGenerator.isIDFormat(docVersion.getObjectID())) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document version ID parameter");
        }
        scZipFile = scTMBean.exportStructuredContent(userIdentity, docVersion);
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close();
    }

    @Override
    protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
        // Assumes open has already set scZipFile.
        return scZipFile.openInputStream();
    }
}

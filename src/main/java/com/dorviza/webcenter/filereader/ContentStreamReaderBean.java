/*
 * Stateful reader for a raw content stream. open accepts only a
 * ContentStreamDownloadConfiguration, asks FileAPIDBDao for an InputStreamProvider for its stream
 * data and keeps it. getInputStream opens that provider for later reads, and close removes the
 * bean.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.wcrsdk.v1.SDKErrors;
import com.dorviza.webcenter.dao.db.FileAPIDBDao;
import com.dorviza.webcenter.document.dto.ContentStreamDownloadConfiguration;
import com.dorviza.webcenter.document.dto.DownloadConfiguration;
import com.dorviza.webcenter.enums.SDKError;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.interfaces.InputStreamProvider;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Remove;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;
import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

@Stateful(name = "ContentStreamReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(ContentStreamReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ContentStreamReaderBean extends GenericReaderBean implements ContentStreamReader {

    private static final Logger log = LogMgr.getLogger(ContentStreamReaderBean.class);

    @Inject
    private AppContext ctx;

    @Inject
    private FileAPIDBDao fileApi;

    /**
     * Set only by a successful open; each getInputStream call asks it for a stream.
     */
    private InputStreamProvider file;

    public DownloadConfiguration open(String userIdentity, DownloadConfiguration config) {
        if (config instanceof ContentStreamDownloadConfiguration) {
            ContentStreamDownloadConfiguration dlConfig = (ContentStreamDownloadConfiguration) config;
            try {

                file = fileApi.getContentStream(dlConfig.getStreamData());

            } catch (FileDoesNotExistException e) {
                // A missing content file is logged at SEVERE and rethrown as a generic SDK
                // EXCEPTION error carrying the original message.
                log.log(Level.SEVERE, "Unexpected exception", e);
                throw SDKErrors.of(SDKError.EXCEPTION).withDetails(e.getMessage());
            }
        } else {
            // Any other configuration type is refused as an illegal state, and so is null, since
            // instanceof is false for null.
            throw SDKErrors.of(SDKError.ILLEGAL_STATE_EXCEPTION).withDetails("Improper download configuration");
        }
        // The configuration is returned unchanged.
        return config;
    }

    @Override
    protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
        return file.openInputStream();
    }

    @Override
    @Remove
    public void close() throws WebCenterRemoteException {
        super.close();
    }

}

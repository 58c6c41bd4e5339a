/*
 * Returns the whole ROMD file of a document version, or of one of its view pages, in a single call
 * rather than in chunks. The remote readRomdData checks the ID and VIEW permission, loads the
 * version and passes it to readRomdDataImpl. That method picks the file through getMetadataFile,
 * stores it in romdFile and reads the full stream from getInputStream. readRomdStringLocal follows
 * the same path with index -1 and decodes the bytes as UTF-8. A missing file yields null, and an
 * I/O failure yields an UNKNOWNIOEXCEPTION error.
 */
package com.dorviza.webcenter.filereader;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRUser;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.WCRFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.root.DocVersion;
import com.dorviza.webcenter.src.root.DocVersionDB;
import com.dorviza.webcenter.src.root.Permission;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateful;
import jakarta.ejb.StatefulTimeout;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

@Stateful(name = "RomdReader")
@StatefulTimeout(value = 240, unit = TimeUnit.SECONDS)
@LocalBean
@Remote(RomdReader.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RomdReaderBean extends GenericReaderBean implements RomdReader {

    /**
     * The index -1 selects the ROMD of the version itself; any other index names a view page.
     */
    private static final int _nonPageListIndex = -1;
    private static final Logger _logger = LogMgr.getLogger(RomdReaderBean.class);

    // state
    private WCRFile romdFile;

    @WCRUser
    @Override
    public byte[] readRomdData(final String userIdentity, final String docVersionId, final int index) throws WebCenterRemoteException {
        // An absent or empty ID is rejected before any context or database work.
        if (!StringUtils.checkForValue(docVersionId)) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version ID parameter");
        }

        return EjbSetup.withContext((ctx, setupUtil) -> {
            // Permission is checked before the version is loaded, so an unauthorized caller never
            // reaches file storage.
            setupUtil.validateDocVersionCombined(userIdentity, docVersionId, Permission.VIEW);
            final DocVersion dv = new DocVersion();
            final DocVersionDB dvDB = new DocVersionDB();
            dvDB.load(ctx, docVersionId, dv);
            return readRomdDataImpl(ctx, dv, index);
        });
    }

    /**
     * Reads the ROMD of the document version, or of the given view page when the index is not -1.
     */
    public byte[] readRomdDataImpl(final AppContext ctx, final DocVersion docVersion, final int index) throws WebCenterRemoteException {
        // romdFile stays set after the call, because getInputStream reads the file from this field
        // rather than from a parameter.
        romdFile = getMetadataFile(ctx, docVersion, index);
        if (romdFile != null) {
            // try-with-resources closes the stream on success and on failure alike.
            try (InputStream stream = this.getInputStream()) {
                return IOUtils.toByteArray(stream);
            } catch (final IOException e) {
                throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNIOEXCEPTION_TAG, e);
            } catch (final FileDoesNotExistException e) {
                _logger.log(Level.SEVERE, "ERROR: Unable to find ROMD for docVersionID:" + docVersion.getObjectID(), e);
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public String readRomdStringLocal(final DocVersion docVersion) throws WebCenterRemoteException {
        if (docVersion == null) {
            throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid Document Version parameter");
        }

        // Passing -1 always reads the version-level ROMD. A null result, meaning there is no ROMD,
        // is passed on as null rather than as an empty string.
        return EjbSetup.withContext(ctx -> {
            final byte[] romd = readRomdDataImpl(ctx, docVersion, _nonPageListIndex);
            if (romd != null) {
                return new String(romd, "UTF-8");
            }
            return null;
        });

    }

    /**
     * With index -1, a file is looked up only when hasROMD is true, and a missing file is logged
     * and returned as null. Other indexes use the view page's ROMD, or null when that page has
     * none.
     */
    private WCRFile getMetadataFile(final AppContext ctx, final DocVersion dv, final int index) {
        if (index == _nonPageListIndex) {
            if (dv.hasROMD()) {
                try {
                    return ctx.fileAPI().getDocVersionROMDFile(dv);
                } catch (final FileDoesNotExistException e) {
                    _logger.log(Level.SEVERE, "RomdReaderBean::getMetadataFile", e);
                }
            }
            return null;
        }
        return ctx.fileAPI().views(dv).getViewPage(index).getROMDFile().orElse(null);
    }

    @Override
    protected InputStream getInputStream() throws IOException, FileDoesNotExistException {
        // readRomdDataImpl calls this only when romdFile is set, so this error applies only to
        // other callers.
        if (romdFile == null)
            throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "ROMD file could not be found");

        return romdFile.openInputStream();
    }
}

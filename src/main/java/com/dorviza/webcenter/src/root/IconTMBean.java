/*
 * Loads icon records from IconDB and marks them as deleted, running each database call inside an
 * application context. Marking an icon as deleted also gives the status-icon gallery cache a new
 * timestamp. An equality check compares a caller's base64 string with the encoded content of the
 * stored icon file.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.filestore.FileDoesNotExistException;
import com.dorviza.webcenter.filestore.RemoteFile;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;

/**
 * Bean for loading icons and marking them as deleted
 */
@Stateless(name = "StatusIconFromGalleryRemoverTM")
@LocalBean
@Remote(IconTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class IconTMBean implements IconTM {

    private static final Logger logger = LogMgr.getLogger(IconTMBean.class);
    /**
     * A single IconDB instance is shared by every method of this bean.
     */
    private final IconDB iconDB = new IconDB();

    @EJB
    protected WcStatusesIconsGalleryCacheHelpBean wcStatusesIconsGalleryCacheHelpBean;

    @Override
    @WCRAdmin
    public void markIconAsDeleted(String userIdentity, String iconObjectId) {
        EjbSetup.withContextNoReturn(ctx -> markIconAsDeleted(iconObjectId, ctx));
    }

    /**
     * The cache timestamp changes only after the database update succeeds. Any exception from
     * either step is rethrown with the connection-failure tag.
     */
    private void markIconAsDeleted(String iconObjectId, AppContext ctx) {
        try {
            iconDB.markAsDeleted(ctx, iconObjectId);
            wcStatusesIconsGalleryCacheHelpBean.setNewTimestamp();
        } catch (Exception ex) {
            throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
        }
    }

    @Override
    public Set<Icon> getIconsFromDatabase() {
        // Returns only the icons that are not marked as deleted.
        return EjbSetup.withContext(iconDB::loadNonDeleted);
    }

    @Override
    public Optional<Icon> loadIconByID(String iconID) {
        return EjbSetup.withContext(ctx -> iconDB.loadByID(ctx, iconID));
    }

    @Override
    public Optional<Icon> loadIconByFilename(String iconFilename) {
        return EjbSetup.withContext(ctx -> iconDB.loadByFilename(ctx, iconFilename));
    }

    @Override
    public List<Icon> loadIconsList(String userIdentity, Collection<String> iconIDs) {
        return EjbSetup.withContext(ctx -> iconDB.loadIconList(ctx, iconIDs));
    }

    /**
     * Returns false for a blank filename without opening a context. It also returns false when the
     * icon is missing or deleted, when it has no file, or when reading fails; a read failure is
     * logged. Otherwise the file is read fully and encoded with Commons Codec's unchunked base64.
     * The result must match the given string exactly, padding included.
     */
    @Override
    public boolean checkIfIconIsEqual(String iconFilename, String base64EncodedIcon) {
        if (!StringUtils.checkForValue(iconFilename)) {
            return false;
        }
        return EjbSetup.withContext(ctx -> {
            Optional<Icon> icoOpt = iconDB.loadByFilename(ctx, iconFilename);
            if (icoOpt.isPresent() && !icoOpt.get().isDeleted()) {
                Optional<RemoteFile> iconFileOpt = ctx.fileAPI().getIconFile(icoOpt.get());
                if (iconFileOpt.isPresent()) {
                    try (InputStream input = iconFileOpt.get().openInputStream()) {
                        byte[] iconFileContentBA = IOUtils.toByteArray(input);
                        return Objects.equals(base64EncodedIcon,  new String(Base64.encodeBase64(iconFileContentBA), StandardCharsets.UTF_8));
                    } catch (IOException | FileDoesNotExistException e) {
                        logger.log(Level.SEVERE, "IconTMBean:checkIfIconIsEqual", e);
                    }
                }
            }
            return false;
        });
    }
}

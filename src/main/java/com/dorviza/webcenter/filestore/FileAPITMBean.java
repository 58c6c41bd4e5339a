/*
 * Stateless remote bean offering two lookups, each run inside an EjbSetup context: details of the
 * documents behind given file pointer IDs, and the translation of an absolute path into a link
 * within a named accessor.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.auth.WCRAnonymous;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.Collection;
import java.util.List;

@Stateless(name = "FileAPITM")
@Remote(FileAPITM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FileAPITMBean implements FileAPITM {

    @WCRAdmin
    @Override
    public Collection<FilePointerDocDetails> loadFilePointerDocDetails(final String userIdentity, final List<String> filePointerIDs) {
        // The ID list is passed unchanged to FilePointerDB.
        return EjbSetup.withContext((ctx -> new FilePointerDB().loadFilePointerDocDetails(ctx, filePointerIDs)));
    }

    @WCRAnonymous
    @Override
    public FileAPILink findLocationInAccessor(final String accessorName, final String absolutePath) {
        // An unknown accessor name raises an illegal-argument error, while a path the accessor
        // cannot map yields null rather than an error.
        return EjbSetup.withContext(ctx -> {
            Accessor accessor = new AccessorDB().findByName(ctx, accessorName).orElseThrow(() -> new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG,
                    String.format("Storage Loation '%s' was not found", accessorName)));

            return accessor.getLocationFromAbsoluteLocation(absolutePath).orElse(null);
        });
    }
}

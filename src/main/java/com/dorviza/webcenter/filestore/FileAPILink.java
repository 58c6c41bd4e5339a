/*
 * Links a document to stored data by a storage location name and a location reference, and
 * resolves that pair to a RemoteFile on demand. getFile looks up the accessor by name, then the
 * file pointer for the reference under that accessor's ID. If no pointer exists, it creates one,
 * tagged with the asset type derived from the doctype ID. Equality and hashing use the accessor
 * name, document name and location reference.
 */
package com.dorviza.webcenter.filestore;

import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.upload.sdk.DirectDataFileLink;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Objects;

/**
 * This file link uses FilePointerDB to retrieve the file itself, by the storage location name and the location reference.
 */
public class FileAPILink implements DirectDataFileLink {
    private static final long serialVersionUID = 1L;

    private final String accessorName;
    private final String locationRef;
    private final String docName;

    public FileAPILink(final String accessorName, final String locationRef, final String docName) {
        this.accessorName = accessorName;
        this.locationRef = locationRef;
        this.docName = docName;
    }

    @Override
    public boolean pathIsEmptyString() {
        // True only for an exactly empty reference; a null locationRef gives false.
        return Objects.equals("", locationRef);
    }

    @Override
    public String getDocName() {
        return docName;
    }

    @Override
    public int numberOfPagesInPageList() {
        // Always throws, because this kind of link does not handle page lists.
        throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALSTATEEXCEPTION_TAG, "FileAPI linking does not support list handling");
    }

    @Override
    public RemoteFile getFile(AppContext ctx, String docTypeID) {
        // An unknown storage location name fails here as an illegal argument, before any file
        // pointer lookup.
        Accessor accessor = new AccessorDB().findByName(ctx, accessorName).orElseThrow(() ->
                new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, String.format("Storage Location '%s' does not exist", accessorName)));

        // When no file pointer exists yet for this location, a new one is created
        FilePointerDB filePointerDB = new FilePointerDB();
        try {
            // The orElseGet supplier runs inside this try, but createNewFilePointer wraps its own
            // failures, so only the lookup's SQLException reaches the catch below.
            FilePointer filePointer = filePointerDB.findByLocationAndAccessorID(ctx, locationRef, accessor.getObjectID()).orElseGet(() ->
                    createNewFilePointer(ctx, docTypeID, accessor.getObjectID()));
            return new RemoteFile(accessor, filePointer);
        } catch(SQLException e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        }
    }

    /**
     * The doctype ID must map to an asset type; an unknown one throws UNSUPPORTED_OPERATION before
     * anything is inserted. The returned pointer is the in-memory object that was filled here, not
     * a reloaded row.
     */
    private FilePointer createNewFilePointer(final AppContext ctx, final String docTypeID, final String accessorID) {
        FilePointer fp = new FilePointer();
        fp.setName(getDocName());
        fp.setLocation(locationRef);
        fp.setAccessorID(accessorID);
        fp.setAssetType(AssetType.getAssetTypeFromDocTypeID(docTypeID));
        try {
            // The new row takes the next file pointer ID for the context's site, and any failure
            // in generating it or inserting is wrapped as an unknown exception.
            new FilePointerDB().insert(ctx, ctx.getIdGenerator().getNextFilePointerID(ctx.getSiteID()), fp);
        } catch(Exception e) {
            throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
        }
        return fp;
    }

    @Override
    public String toString() {
        // docName is left out of this text, even though equals compares it.
        return String.format("{'accessor': '%s', 'locationRef': '%s'}", accessorName, locationRef);
    }

    @Override
    public boolean equals(Object obj) {
        if(!(obj instanceof FileAPILink)) {
            return false;
        }

        FileAPILink other = (FileAPILink) obj;
        return Objects.equals(this.accessorName, other.accessorName)
                && Objects.equals(this.docName, other.docName)
                && Objects.equals(this.locationRef, other.locationRef);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal links give equal hash codes.
        return Objects.hash(this.accessorName, this.docName, this.locationRef);
    }
}

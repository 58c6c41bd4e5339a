package com.dorviza.webcenter.filestore;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.io.File;
import java.util.Objects;

import org.json.JSONObject;

/**
 * An NTFS accessor that keeps its files and view folders directly in its base directory, without
 * the sub folder per block of ids that NTFSAccessor puts in between.
 */
class NTFSNoSubDirAccessor extends NTFSAccessor {
    private static final long serialVersionUID = 1L;

    public NTFSNoSubDirAccessor(TempAccessor tempAccessor, ViewCacheAccessor viewCacheAccessor, JSONObject json) {
        super(tempAccessor, viewCacheAccessor, json);
    }

    @Override
    String getLocation(String IPointerID, String fileName) {
        return fileName;
    }

    @Override
    protected File getInProgressDir(final String docVersionID) {
        return new File(baseDir, String.format("%s%s", docVersionID, "_inProgress"));
    }

    @Override
    protected String getViewRelativeLocation(String docVersionID) {
        return docVersionID;
    }

    @Override
    public NTFSNoSubDirAccessor createNewAccessorOfSameType(String config) {
        var newAccessor = (NTFSNoSubDirAccessor) AccessorType.NTFS_NO_SUBDIR.getAccessor(config);
        if (Objects.equals(this.baseDir, newAccessor.baseDir) == false) {
            throw new WebCenterRemoteException(FileAPIErrorTags.UNSUPPORTED_OPERATION, "It is not allowed to change the location for an NTFS accessor");
        }
        return newAccessor;
    }
}

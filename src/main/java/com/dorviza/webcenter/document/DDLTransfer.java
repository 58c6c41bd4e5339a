package com.dorviza.webcenter.document;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.dorviza.webcenter.shared.util.Pair;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * Marked NoCache because read and close depend on what open set up on this instance, so their
 * results must not be cached.
 */
@NoCache
public interface DDLTransfer {
    
    public static final String JNDI_NAME = "webcenter/ejb/DDLTransfer";
    
    /**
     * @param farmId
     * @param docId
     * @param versionId
     * @param iconLoc
     * @param thumbnailPathPrefix
     * @return Pair of docFarm and docId, the first one <> "" if in a different docFarm
     */
    Pair<String, String> open(String farmId, String docId, long versionId, String iconLoc, String thumbnailPathPrefix) throws WebCenterRemoteException;
    
    /**
     * @param farmId
     * @param searchFarmId
     * @param searchDocId
     * @return Pair of docFarm and docId, the first one <> "" if in a different docFarm
     */
    Pair<String, String> open(String farmId, String searchFarmId, String searchDocId) throws WebCenterRemoteException;
    /**
     * Takes no arguments, so it works from whatever an earlier open on this instance set up. Call
     * open first.
     */
    byte[] read() throws WebCenterRemoteException;
    void close();
}

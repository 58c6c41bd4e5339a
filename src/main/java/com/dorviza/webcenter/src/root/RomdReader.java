package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejbi.cache.NoCache;
import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * A collection of methods to access ROM contents.
 *
 * @ejb.bean name="RomdReader"
 * type="Stateless"
 * jndi-name="webcenter/ejb/RomdReader"
 * view-type="remote"
 * transaction-type="Container"
 * @ejb.transaction type = "Required"
 * @ejb.permission role-name="CONTRIB"
 */
@NoCache
public interface RomdReader {
    /**
     * This constant must equal the jndi-name in the ejb.bean tag above. The three-argument
     * readRomdData returns at most aConBytCount bytes, from the start of the ROM. The two-argument
     * form reads the whole ROM.
     */
    public static final String JNDI_NAME = "webcenter/ejb/RomdReader";

    /**
     * Reads the (first aConByteCount bytes of the) ROM identified by the specified aRomdId.
     *
     * @param aSessionKey token for session retrieval
     * @param aRomdId the identifier of the ROM to be read
     * @param aConBytCount the maximum number of bytes to read
     * @return the ROM
     * @throws WebCenterRemoteException
     */
    public byte[] readRomdData(String aSessionKey, String aRomdId, int aConBytCount) throws WebCenterRemoteException;

    /**
     * Reads the ROM identified by the specified aRomdId.
     *
     * @param aSessionKey token for session retrieval
     * @param aRomdId the identifier of the ROM to be read
     * @return the ROM
     * @throws WebCenterRemoteException
     */
    public byte[] readRomdData(String aSessionKey,String aRomdId) throws WebCenterRemoteException;
}

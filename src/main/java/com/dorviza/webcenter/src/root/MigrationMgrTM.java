package com.dorviza.webcenter.src.root;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * A remote interface to a trade manager dedicated to the
 * manipulation and tranformation of data originated in a WC 4.x system
 * 
 * 
 */
public interface MigrationMgrTM {

    /**
     * Lookup name for the migration bean. The list methods return raw Vectors and accept an update
     * timestamp; the map methods report their outcome only as a boolean.
     */
    public static final String JNDI_NAME = "webcenter/ejb/MigrationMgrTM";

    /**
     * Load an sort a list of all the user attributes of type "key" for this company
     * 
     * @param sessionId
     * @param companyId
     * @param skipMapped
     *            Return mapped attribute maps (boolean)
     * @return List of Attribute Maps
     */
    public Vector getUserfieldAttributeMapList(String sessionId, String companyId, boolean skipMapped, long updateTimestamp) throws WebCenterRemoteException;

    /**
     * Load an sort a list of all the characteristic maps for this company
     * 
     * @param sessionId
     * @param companyId
     * @param skipMapped
     *            Return mapped characteristic maps (boolean)
     * @return List of Characteristic Maps
     */
     public Vector getCharacteristicsMapList(String sessionId, String companyId, boolean skipMapped, long updateTimestamp) throws WebCenterRemoteException;

    /**
     * Load a sort a list of all the predefined characteristic mappings
     * 
     * @param sessionId
     * @param companyId
     * @return
     */
     public Vector getPredefinedRSetMapList(String sessionId, String companyId) throws WebCenterRemoteException;

    /**
     * Save an attribute map
     * 
     * @param sessionId
     * @param uaMap
     * @return
     */
    public boolean mapUserfieldToAttribute(String sessionId, UserfieldAttributeMap uaMap, String attributeId) throws WebCenterRemoteException;

    /**
     * Save a characteristic map
     * 
     * @param sessionId
     * @param chMap
     * @return
     */
    public boolean mapCharacteristic(String sessionId, CharacteristicsMap chMap) throws WebCenterRemoteException;

    /**
     * Save a predefined characteristic map
     * 
     * @param sessionId
     * @param pfMap
     * @return
     */
    public boolean mapPredefinedToRSet(String sessionId, PredefinedRSetMap pfMap) throws WebCenterRemoteException;

}

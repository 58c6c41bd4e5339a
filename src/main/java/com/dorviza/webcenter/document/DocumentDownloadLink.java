package com.dorviza.webcenter.document;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Tuple5;
import com.dorviza.webcenter.src.root.DocVersion;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.List;

/**
 * The two validate overloads take their Strings in different orders: userId comes second in one
 * and third in the other. One returns boolean and the other a String. Swapped arguments still
 * compile.
 */
public interface DocumentDownloadLink {
    
    /**
     * Lookup name for this bean. It must match exactly wherever it is spelled out.
     */
    String JNDI_NAME = "webcenter/ejb/DocumentDownloadLink";
    
    /**
     * Checks the provided templinkdata if the data is still valid
     * Second param is the id of the user that currently gets the content (is required to lock the document)
     */
    boolean validate(String farmid, String userId, long viewDocPK, String templinkdata, String imagelocation) throws WebCenterRemoteException;
    
    /**
     * Checks the provided templinkdata if the data is still valid
     */
    String validate(String farmid, String tempLinkData, String userId) throws WebCenterRemoteException;

    DocVersion validateLocal(String docVersionId, String userName, long validity, String salt, String hash) throws WebCenterRemoteException;
    
    DownloadLinkSettingsConfig getConfig() throws WebCenterRemoteException;
    /**
     * Takes the previous config alongside the new XML, so callers need a config, such as the one
     * getConfig returns, before saving.
     */
    void saveConfig(String xml, DownloadLinkSettingsConfig oldConfig) throws WebCenterRemoteException;
    
    
    /**
     * Generate unique key for the document id, the template link will expire according to the configured settings.
     * @param docFarmId
     * @param docId
     * @return unique id for document
     */
    Tuple5<Long, String, String, String, Object> generateTemplinkdataForDocVersion(String docFarmId, String docId) throws WebCenterRemoteException;

    /**
     * Generate unique key for the project farm id, the template link will expire according to the configured settings.
     * @param projectFarmId
     * @return unique id for project farm
     */
    Pair<String, String> /*templinkdata,folderId*/ generateTemplinkdataForProjectDocVersion(String farmId, String projectFarmId, String docId, boolean offline) throws WebCenterRemoteException;
    
    /**
     * This method can be used to retrieve several temp links by providing a batch of unique ids.
     * @param docIds unique document ids from a batch of images
     */
    List<Pair<String, Tuple5<Long, String, String, String, Object>>> generateTempLinkDataForDocVersionBatch(String docFarmId, String[] docIds) throws WebCenterRemoteException;
}

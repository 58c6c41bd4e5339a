package com.dorviza.webcenter.downloadformats;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * DownloadFormatMgr engine.
 */
public interface DownloadFormatMgrTM
{

    /**
     * Lookup name for this bean. It must match exactly wherever it is spelled out. Every method
     * here takes or returns raw Vectors, so the compiler checks no element types. A Vector holding
     * the wrong kind of element is only caught when something casts its elements. The documented
     * element types are the only guide, so keep the Vectors passed to synchronize filled as its
     * parameters describe.
     */
    public static final String JNDI_NAME = "webcenter/ejb/DownloadFormatMgrTM";
    
    /**
     * Return a <code>Vector</code> of <code>DownloadFormatView</code>,
     * listing all available download formats like the ones loaded from DB, 
     * taking into account the <code>userId</code> permissions.
     *
     * @param customerId, the customer id
     * @param documentTypeIds Vector of document types
     * @throws WebCenterRemoteException
     * @return Vector of download formats
     */
    Vector loadList(String customerId, Vector documentTypeIds) throws WebCenterRemoteException;
    
    /**
     * Return a <code>Vector</code> of <code>DownloadFormatView</code>,
     * being the result of {@link #loadList} taking into account the supported formats of the PDFPoster of the given document type
     * 
     * @param customerId, the customer id
     * @param documentTypeIds Vector of document types
     * @param documentTypeId document type used for PDFposter
     * @throws WebCenterRemoteException
     * @return Vector of download formats
     */
    Vector loadListByDocType(String customerId, Vector documentTypeIds, String documentTypeId) throws WebCenterRemoteException;

    /**
     * Return a <code>Vector</code> of <code>DownloadFormatView</code>,
     * listing all available download formats like the ones loaded from DB, 
     * taking into account the <code>userId</code> permissions.
     * not just PDF (if PDF is specified as its the default format :P). 
     * The list only contains document types that are visible and
     * for which the enabledFlag is set. 
     *
     * @param customerId, the customer id
     * @param documentTypeIds Vector of document types
     * @param documentTypeId document type used for PDFposter
     * @throws WebCenterRemoteException
     * @return Vector of download formats
     */
    Vector loadEnabledFormatsByDocType(String customerId, Vector documentTypeIds, String documentTypeId) throws WebCenterRemoteException;
    
    /**
     * Will save the given list of downloadformats, any removed entries will be deleted
     * @param customerId, the customer id
     * @param documentTypeId, the document type id
     * @param downloadFormats, a vector with DownloadFormat objects
     * @param userPermissions, a vector with DownloadUserPermission objects
     * @throws WebCenterRemoteException 
     */
    void synchronize(String customerId, String documentTypeId, Vector downloadFormats, Vector userPermissions) throws WebCenterRemoteException;
}

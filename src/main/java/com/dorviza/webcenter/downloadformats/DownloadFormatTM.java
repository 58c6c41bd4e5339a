package com.dorviza.webcenter.downloadformats;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * DownloadFormat transactional methods.
 */
public interface DownloadFormatTM
{

    /**
     * Lookup name for this bean. It must match exactly wherever it is spelled out.
     */
    public static final String JNDI_NAME = "webcenter/ejb/DownloadFormatTM";
    
    /**
     * Returns a DownloadFormat, so callers can take the saved result from the return value.
     */
    DownloadFormat save(String customerId, DownloadFormat downloadFormat) throws WebCenterRemoteException;  // create or update
    DownloadFormat findById(String customerId, String downloadFormatId) throws WebCenterRemoteException;
    void markAsDeleted(String customerId, String downloadFormatId) throws WebCenterRemoteException;
    /**
     * Takes a raw Vector of ids and no status argument, so the compiler checks neither the element
     * type nor a target status.
     */
    void changeStatus(String customerId, Vector downloadFormatIds) throws WebCenterRemoteException;
    
    /**
     * Find DownloadFormat by documentTypeId and format.
     * 
     * @param customerId, the customer id
     * @param documentTypeIds document type id string
     * @param format format name (PDF, EPS, TIFF, etc.), blank means join on all formats
     * @param onlyActive only show active formats (no inactive, deleted, etc...)
     * @throws WebCenterRemoteException
     * @return the matching <code>DownloadFormat</code>
     */
    DownloadFormat findByDocumentTypeIdAndFormatName(String customerId, String documentTypeIds, String format, boolean onlyActive) throws WebCenterRemoteException;
    
}

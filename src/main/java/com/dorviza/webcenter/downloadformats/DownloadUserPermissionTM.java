/*
 * Transactional calls that save, find by id or mark as deleted DownloadUserPermission records,
 * each scoped by customer id.
 */
package com.dorviza.webcenter.downloadformats;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * DownloadUserPermission transactional methods.
 */
public interface DownloadUserPermissionTM
{

    public static final String JNDI_NAME = "webcenter/ejb/DownloadUserPermissionTM";
    
    DownloadUserPermission save(String customerId, DownloadUserPermission downloadUserPermission) throws WebCenterRemoteException;  // create or update
    DownloadUserPermission findById(String customerId,  String downloadUserPermissionId) throws WebCenterRemoteException;
    /**
     * Takes only the record id, while save takes and returns the whole object.
     */
    void markAsDeleted(String customerId, String downloadUserPermissionId) throws WebCenterRemoteException;
}

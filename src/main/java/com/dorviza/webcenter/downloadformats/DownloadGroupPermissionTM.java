/*
 * Transactional calls that save, find by id or mark as deleted DownloadGroupPermission records,
 * each scoped by customer id.
 */
package com.dorviza.webcenter.downloadformats;

import com.valvonex.wc.ejb.WebCenterRemoteException;

/**
 * DownloadGroupPermission transactional methods.
 */
public interface DownloadGroupPermissionTM
{

    public static final String JNDI_NAME = "webcenter/ejb/DownloadGroupPermissionTM";
    
    DownloadGroupPermission save(String customerId, DownloadGroupPermission downloadGroupPermission) throws WebCenterRemoteException;  // create or update
    DownloadGroupPermission findById(String customerId, String downloadGroupPermissionId) throws WebCenterRemoteException;
    /**
     * Takes only the record id, while save takes and returns the whole object.
     */
    void markAsDeleted(String customerId, String downloadGroupPermissionId) throws WebCenterRemoteException;
}

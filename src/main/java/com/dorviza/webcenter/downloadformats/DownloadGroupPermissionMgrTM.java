package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.downloadformats.view.DownloadGroupPermissionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * Despite the toggle wording, setPermission takes the target value explicitly as isAllowed.
 */
public interface DownloadGroupPermissionMgrTM
{
    /**
     * Lookup name for this bean. It must match exactly.
     */
    public static final String JNDI_NAME = "webcenter/ejb/DownloadGroupPermissionMgrTM";
    
    /**
     * Will list all permission flags that are set on this format (or the default flag if no group permissions flag exists).
     */
    Vector<DownloadGroupPermissionView> loadEffectivePermission(String customerId, String downloadFormatId, String groupId) throws WebCenterRemoteException;

    /**
     * Toggle the download permission for this group on this formatId.
     */
    void setPermission(String customerId, String downloadFormatId, String groupId, boolean isAllowed) throws WebCenterRemoteException;
}

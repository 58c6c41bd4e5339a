package com.dorviza.webcenter.downloadformats;

import com.dorviza.webcenter.doctypes.PerspectiveName;
import com.dorviza.webcenter.downloadformats.view.DownloadUserPermissionView;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.util.Vector;

/**
 * setPermission takes its target value as isAllowed. restoreDefaultPermission has no counterpart
 * in the group permission interface.
 */
public interface DownloadUserPermissionMgrTM
{
    /**
     * Lookup name for this bean. It must match exactly wherever it is spelled out.
     */
    public static final String JNDI_NAME = "webcenter/ejb/DownloadUserPermissionMgrTM";
    
    /**
     * Will list all permission flags that are set on this format (or the default flag if no user permissions flag exists).
     */
    Vector<DownloadUserPermissionView> loadEffectivePermission(String customerId, String downloadFormatId, String userId)
            throws WebCenterRemoteException;
    
    /**
     * @return all perspective names ('formats') that are available in the file system store
     */
    public Vector<PerspectiveName> loadAvailableFormatsByDocType(String customerId, String docType) throws WebCenterRemoteException;

    /**
     * @return the perspective names ('formats') available for a document of this type with this original file name
     */
    public Vector<PerspectiveName> loadAvailableFormatsByDocType(String customerId, String docType, String origFileName) throws WebCenterRemoteException;

    /**
     * Will remove the user permission.
     */
    void restoreDefaultPermission(String customerId, String downloadFormatId, String userId) throws WebCenterRemoteException;
    

    /**
     * Toggle the download permission for this user on this formatId.
     */
    void setPermission(String customerId, String downloadFormatId, String userId, boolean isAllowed) throws WebCenterRemoteException;

}

package com.dorviza.webcenter.structuredcontent;

import com.valvonex.wc.ejb.WebCenterRemoteException;

public interface StructuredContentConfigTM
{
    String JNDI_NAME = "StructuredContentConfigTM";

    /**
     * Checks for the following existence: 
     * 1. InDesign asset (.id file)
     * 2. InDesign asset (IDTemplate V3.jsx file)
     * 3. required folders (doc structured content) 
     * @param projectId 
     * @throws WebCenterRemoteException throws if one of the required assets are missing
     */
    void checkRequiredAssets(String projectId) throws WebCenterRemoteException;

    /**
     * @return true if permission escalation of users on M2M needs to be done
     */
    boolean isPermissionEscalationSet();

}

/*
 * Exposes structured-content configuration as a stateless session bean with bean-managed
 * transactions. One call runs StructuredContentMgr's required-asset check inside an application
 * context; the other reads a profile option.
 */
package com.dorviza.webcenter.structuredcontent;

import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.src.root.ProfileDefaultTMBean;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

import java.util.logging.Logger;

@Stateless(name = "StructuredContentConfigTM")
@LocalBean
@Remote({StructuredContentConfigTM.class})
@TransactionManagement(TransactionManagementType.BEAN)
public class StructuredContentConfigTMBean implements StructuredContentConfigTM {

    private static Logger logger = Logger.getLogger(StructuredContentConfigTMBean.class.getName());

    @EJB
    ProfileDefaultTMBean profileDefaultTM;

    @Override
    @WCRAdmin
    public void checkRequiredAssets(String userIdentity) throws WebCenterRemoteException {
        try {
            EjbSetup.withContextNoReturn(ctx -> {
                // The check runs with the context that EjbSetup supplies, and its
                // WebCenterRemoteException reaches the caller unchanged.
                StructuredContentMgr.checkRequiredAssets(ctx);
            });
        } catch (WebCenterRemoteException ex) {
            throw ex;
        }
    }

    @Override
    public boolean isPermissionEscalationSet() {
        // "0" is passed as the default. Only the exact string "1" counts as set, so a value such
        // as "true" gives false.
        return profileDefaultTM.loadOptionalLocal("WC_STRUCTCONT_PARENT_MAP_PERMISSION_ESCALATION", "0").equals("1");
    }

}

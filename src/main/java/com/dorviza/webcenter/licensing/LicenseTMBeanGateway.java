/*
 * Stateless bean, reachable locally and remotely under the mapped name. It implements LicenseTM by
 * forwarding each call to the LicenseTMBean singleton.
 */
package com.dorviza.webcenter.licensing;

import com.dorviza.webcenter.inttune.LicenseData;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import jakarta.ejb.EJB;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/LicenseTM")
@LocalBean
@Remote(LicenseTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class LicenseTMBeanGateway implements LicenseTM {

    /**
     * Injected singleton. Both methods pass calls to it unchanged, so its container-managed read
     * lock applies to them.
     */
    @EJB
    private LicenseTMBean singleton;
    
    public boolean canCreateNewRegularUser() throws WebCenterRemoteException{
        return singleton.canCreateNewRegularUser();
    }

    public LicenseData loadLicenseData() throws WebCenterRemoteException{
        return singleton.loadLicenseData();
    }
}

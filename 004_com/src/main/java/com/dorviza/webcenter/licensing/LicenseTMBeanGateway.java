package com.dorviza.webcenter.licensing;

import com.valvonex.wc.ejb.WebCenterRemoteException;

import javax.ejb.EJB;
import javax.ejb.LocalBean;
import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;

/**
 * Remote entry point under a fixed mapped name. It only forwards to the LicenseTMBean singleton.
 */
@Stateless(mappedName = "webcenter/ejb/LicenseTM")
@LocalBean
@Remote(LicenseTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class LicenseTMBeanGateway implements LicenseTM {

    @EJB
    private LicenseTMBean singleton;
    
    public boolean canCreateNewRegularUser() throws WebCenterRemoteException{
        return singleton.canCreateNewRegularUser();
    }
}

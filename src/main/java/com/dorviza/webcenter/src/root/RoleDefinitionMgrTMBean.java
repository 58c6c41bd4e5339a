package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Read-only bean with no commit or rollback. Bean-managed transaction mode means the container
 * starts no transaction around its calls.
 */
@Stateless(mappedName = "webcenter/ejb/RoleDefinitionMgrTM")
@LocalBean
@Remote(RoleDefinitionMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class RoleDefinitionMgrTMBean implements RoleDefinitionMgrTM {

    protected EjbSetup _setupUtil = new EjbSetup();
    protected RoleDefinitionListDB _listDB = new RoleDefinitionListDB();

    /**
     * ejbCreate method - Called by the ejb container after it instantiates
     * this bean. Sets up the environment; a failure is printed and fails bean creation.
     */
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        } catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }

    /**
     * filterList is passed unchanged to the DB layer. Returns null when loadList reports false,
     * otherwise the filled Vector. The caller needs the read right on role definitions that
     * findById asks for. A setup failure releases connections itself because the main finally
     * has not been entered yet.
     */
    public Vector loadList(String userIdentity, Vector filterList) throws WebCenterRemoteException {
        UserIdUtils.userIdCheck(userIdentity);
        _setupUtil.validateUser(userIdentity, (short) 32, (short) 1);

        Vector list = new Vector();

        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        try {
            retval = _listDB.loadList(_setupUtil.getWebCenterContext(), list, filterList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }

        if (retval) {
            return list;
        } else {
            return null;
        }
    }

}

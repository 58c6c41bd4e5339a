/*
 * Remote bean that reads userfield definitions, either one by ID through UserfieldDB or all of
 * them through UserfieldListDB. Each method rejects a blank identity, sets up the WebCenter
 * context held in _setupUtil, does its reads, and releases connections in finally. Failures are
 * mapped to string error tags that carry only the cause's message.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

@Stateless(mappedName = "webcenter/ejb/UserfieldTM")
@LocalBean
@Remote(UserfieldTM.class)
@TransactionManagement(value = TransactionManagementType.BEAN)
public class UserfieldTMBean implements UserfieldTM {

    protected EjbSetup _setupUtil = new EjbSetup();
    protected UserfieldDB _userfieldDB = new UserfieldDB();
    private static final Logger _logger = LogMgr.getLogger(UserfieldTMBean.class);


    /**
     * A setup failure is printed and fails bean creation.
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
     * Loads one userfield by its numeric ID within a document type into a new Userfield. Returns
     * null when the load reports false.
     */
    public Userfield findById(String userIdentity, int objectId, String docTypeID) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }

        Userfield object = new Userfield();
        boolean retval = false;

        // Validation happens before the context is set up, so nothing needs releasing if it
        // throws.
        _setupUtil.validateUser(userIdentity, (short) 16, (short) 1);

        // -- Set up the web center security context
        try {
            _setupUtil.setupWebCenterContext();
        } catch (SQLException ex) {
            // The load's finally block does not cover this path, so connections are released
            // before throwing.
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }

        try {
            retval = _userfieldDB.load(_setupUtil.getWebCenterContext(), objectId, docTypeID, object);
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
            return object;
        }

        return null;
    }
    
    /**
     * Returns the combined userfields of two fixed document types, in the order the two loads run.
     * The loadList results are ignored, so a type with no fields adds nothing and the result is
     * never null.
     */
    public Vector<Userfield> getUserfieldList(String userIdentity) throws WebCenterRemoteException {

        if ((null == userIdentity) || (0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");
        }
  	    final String functionName  = "getUserfieldList";
        _logger.logp(Level.INFO, "DocumentMgrTMBean", functionName, "Entering function execute");

       	Vector<Userfield> allList = new Vector<Userfield>();
        try {
            _setupUtil.setupWebCenterContext();
            // Administrator validation runs inside the try, so a rejection is mapped like any
            // other failure and connections are still released.
            _setupUtil.validateAdministrator(userIdentity);
            Vector<Userfield> designUFList = new Vector<Userfield>();
            Vector<Userfield> mfgUFList = new Vector<Userfield>();
            UserfieldListDB userfieldListDB = new UserfieldListDB();
            AppContext ctx = _setupUtil.getWebCenterContext();
            // Each type loads into its own vector with no filter; both vectors are then appended
            // to allList.
            userfieldListDB.loadList(ctx, "00001_0000000001", designUFList, null);
            userfieldListDB.loadList(ctx, "00001_0000000002", mfgUFList, null);
            allList.addAll(designUFList);
            allList.addAll(mfgUFList);
        } catch (IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        } catch (SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        } catch (Exception ex) {
            throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        } finally {
            _setupUtil.releaseConnections();
        }
        _logger.logp(Level.INFO, "DocumentMgrTMBean", functionName, "Done");

        return allList;
    }
    
    
}

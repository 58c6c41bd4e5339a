/*
 * Stateless bean that reads one predefined user field, its values, or both, through
 * PredefinedUserfieldDB. Each of the three methods rejects a null or empty identity, sets up the
 * WebCenter context, runs validateUser with the pair (30, 1), then calls one DB loader and
 * releases connections in finally. The loader's boolean result decides between returning the
 * filled object or Vector and returning null. Every failure surfaces as WebCenterRemoteException
 * with a tag string and, for caught exceptions, only the cause's message.
 */
package com.dorviza.webcenter.src.root;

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

@Stateless(mappedName = "webcenter/ejb/PredefinedUserfieldTM")
@LocalBean
@Remote(PredefinedUserfieldTM.class)
@TransactionManagement(jakarta.ejb.TransactionManagementType.BEAN)
public class PredefinedUserfieldTMBean implements PredefinedUserfieldTM {
        
    /**
     * Shared by all three methods; each sets up the context per call and releases it on every exit
     * path after setup.
     */
    protected EjbSetup _setupUtil = new EjbSetup();
    protected PredefinedUserfieldDB _predefUserfieldDB = new PredefinedUserfieldDB();
    
    @PostConstruct
    public void ejbCreate() throws CreateException {
        try {
            _setupUtil.setupEnvironment();
        }
        catch (Exception ex) {
            System.out.println("While creating Bean " + ex.getMessage());
            throw new EJBException(ex);
        }
    }
    
    @Override
    public PredefinedUserfield findById(String userIdentity, String objectID) throws WebCenterRemoteException {
        // Thrown before setup, so nothing needs releasing.
        if ((null == userIdentity) || ( 0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
        }
        PredefinedUserfield object = new PredefinedUserfield();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            // Connections are released here because this try is outside the load's finally.
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        
        try {
            // The rights check has its own try for the same reason; a failed check releases
            // connections and rethrows the same exception unchanged, so the load never runs.
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 1);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        
        try {
            // The helper fills object in place; objectID is passed through without any check here,
            // and whatever the helper throws is mapped by type below.
            retval = _predefUserfieldDB.load(_setupUtil.getWebCenterContext(), objectID, object);
        }
        catch ( IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch ( SQLException ex) {
            // Only the message survives; the original SQLException is not attached.
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch ( Exception ex) {
            throw new  WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }
        // A false flag yields null, so callers must handle null as well as a filled object.
        if (retval) {
            return object;
        }
        else return null;
    }
    
    @Override
    public Vector loadValues(String userIdentity, String predefUFID) throws WebCenterRemoteException {
        if ((null == userIdentity) || ( 0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
        }
        Vector list = new Vector();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        
        try {
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 1);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        
        try {
            // Values are added to list in place; a false flag returns null even if some values
            // were already added.
            retval = _predefUserfieldDB.loadValues(_setupUtil.getWebCenterContext(), predefUFID, list);
        }
        catch ( IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch ( SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch ( Exception ex) {
            throw new  WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }
        if (retval) {
            return list;
        }
        else return null;
    }
    
    @Override
    public PredefinedUserfield loadPredefinedUFWithValues(String userIdentity, String predefUFID) throws WebCenterRemoteException {
        if ((null == userIdentity) || ( 0 == userIdentity.length())) {
            throw new WebCenterRemoteException("INVALIDPARAMETER_TAG","Invalid User Identity parameter");
        }
        PredefinedUserfield object = new PredefinedUserfield();
        boolean retval = false;
        try {
            _setupUtil.setupWebCenterContext();
        }
        catch (SQLException ex) {
            _setupUtil.releaseConnections();
            throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
        }
        
        try {
            _setupUtil.validateUser(userIdentity, (short) 30, (short) 1);
        }
        catch (WebCenterRemoteException ex) {
            _setupUtil.releaseConnections();
            throw ex;
        }
        
        try {
            // The id is passed through unchecked, as in the other methods.
            retval = _predefUserfieldDB.loadWithValues(_setupUtil.getWebCenterContext(), predefUFID, object);
        }
        catch ( IllegalArgumentException ex) {
            throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
        }
        catch ( SQLException ex) {
            throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
        }
        catch ( Exception ex) {
            throw new  WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
        }
        finally {
            _setupUtil.releaseConnections();
        }
        // null on a false flag, matching findById.
        if (retval) {
            return object;
        }
        else return null;
    }
}

package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.sql.SQLException;
import java.util.logging.Level;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 **    A TM for CompanyType
 **/

@Stateless(mappedName="webcenter/ejb/CompanyTypeTM")
@LocalBean
@Remote(CompanyTypeTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class CompanyTypeTMBean implements CompanyTypeTM {

    /** ****************************************************************** **/
    /** **             Instance variables                               ** **/
    /** ****************************************************************** **/

    //---A reference to an EjbSetup object, contains helper methods
    protected EjbSetup           _setupUtil            = new EjbSetup();

    //---A reference to a CompanyType database access class
    protected CompanyTypeDB     _companyTypeDB        = new CompanyTypeDB();

    /** ****************************************************************** **/
    /** **                    Constructors                              ** **/
    /** ****************************************************************** **/

    /**
 	  ** Default constructor
 	  **/
    public CompanyTypeTMBean() {
		}

 	/**
 	  ** Initialize the bean
 	  **/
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

    /** ****************************************************************** **/
    /** **                      Public methods                          ** **/
    /** ****************************************************************** **/

    /**
 	  ** Save this instance of a CompanyType to the database
 	  **
 	  ** @param userIdentity an identifier used to validate user to run this function
	  ** @exception WebCenterRemoteException thrown to indicate one of the following:
	  **				wrong parameters or problems with DB connections
 	  **/
    public CompanyType save(String userIdentity, CompanyType object) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");

		try {
			_setupUtil.setupWebCenterContext();
			}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}

		//---Check user to see if he has access to the end point (26 = company type; 3 = update, 2 = add)
		try {
			if(object.isLoaded())
				_setupUtil.validateUser(userIdentity, (short) 26, (short) 3);
			else
				_setupUtil.validateUser(userIdentity, (short) 26, (short) 2);
			}
		catch(WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
			}

		boolean doRollback = false;

		try {
			String id = "";

 			if(!object.isLoaded()) {
				//---First generate an ID for this new company type
				id = _setupUtil.getWebCenterContext().getIdGenerator().getNextCompanyTypeID(_setupUtil.getWebCenterContext().getSiteID());
			}

			_setupUtil.getWebCenterContext().getConnection().setAutoCommit(false);
			if(object.isLoaded())
				_companyTypeDB.update(_setupUtil.getWebCenterContext(), object);
			else
				_companyTypeDB.insert(_setupUtil.getWebCenterContext(), id, object);
			object.successfulUpdate();
			_setupUtil.getWebCenterContext().getConnection().commit();
			}
		catch(IllegalArgumentException ex) {
			doRollback = true;
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
			}
		catch (SQLException ex) {
			doRollback = true;
 			LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save",ex.getMessage());
		    throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		    }
	    catch (Exception ex) {
			doRollback = true;
		    throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}
		finally {
			if(doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
					}
				catch(Exception ex) {
 					LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save",ex.getMessage());
					}
				}
			_setupUtil.releaseConnections();
			}
		return(object);
		}

    /**
 	  ** Retrieve a specific CompanyType identified by its object ID
 	  **
 	  ** @param userIdentity an identifier used to validate user to run this function
 	  ** @param objectId id of the object to load
	  ** @exception WebCenterRemoteException thrown to indicate one of the following:
	  **				wrong parameters or problems with DB connections
 	  **/
    public CompanyType findById(String userIdentity, String objectId) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");

		CompanyType object = new CompanyType();

		try {
			_setupUtil.setupWebCenterContext();
			}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}

		//---Check user to see if he has access to the end point (26 = company type; 1 = view)
		try {
			_setupUtil.validateUser(userIdentity, (short) 26, (short) 1);
			}
		catch(WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
			}

		//---Try to load the object
		try {
			_companyTypeDB.load(_setupUtil.getWebCenterContext(), objectId, object);
			}
		catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
			}
		catch (SQLException ex) {
		    throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		    }
		catch (Exception ex) {
		    throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}
		finally {
			_setupUtil.releaseConnections();
			}

		if(object.isLoaded())
			return(object);
		else
			return(null);
		}

    /**
 	  ** Mark a specific CompanyType as deleted
 	  **
 	  ** @param userIdentity an identifier used to validate user to run this function
 	  ** @param objectId id of the object to mark as deleted
	  ** @exception WebCenterRemoteException thrown to indicate one of the following:
	  **				wrong parameters or problems with DB connection
 	  **/
    public void markAsDeleted(String userIdentity, String objectId) throws WebCenterRemoteException {

		if (null == userIdentity || 0 == userIdentity.length())
			throw new WebCenterRemoteException("INVALIDPARAMETER_TAG", "Invalid User Identity parameter");

		try {
			_setupUtil.setupWebCenterContext();
			}
		catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException("CONNECTIONFAILURE_TAG", ex.getMessage());
			}

		//---Check user to see if he has access to the end point (26 = company type; 4 = delete)
		try {
			_setupUtil.validateUser(userIdentity, (short) 26, (short) 4);
			}
		catch(WebCenterRemoteException ex) {
			_setupUtil.releaseConnections();
			throw ex;
			}

		try {
			_companyTypeDB.markAsDeleted(_setupUtil.getWebCenterContext(), objectId);
			}
		catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException("ILLEGALARGUMENTEXCEPTION_TAG", ex.getMessage());
			}
		catch (SQLException ex) {
			try {
				_setupUtil.getWebCenterContext().getConnection().rollback();
				}
			catch(Exception ex2) {
			    LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save",ex2.getMessage());
				}
 			LogMgr.getLogger().logp(Level.SEVERE, "CompanyTMBean", "save",ex.getMessage());
		    throw new WebCenterRemoteException("UNKNOWNSQLEXCEPTION_TAG", ex.getMessage());
		    }
		catch (Exception ex) {
		    throw new WebCenterRemoteException("UNKNOWNEXCEPTION_TAG", ex.getMessage());
			}
		finally {
			_setupUtil.releaseConnections();
			}
		}

}

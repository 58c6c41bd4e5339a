/*
 * Stateless EJB that saves, looks up, marks deleted, lists and merges locations, and lists the
 * users associated with a location. Most public methods follow one pattern: open a per-call
 * context and connection through _setupUtil, delegate the SQL to LocationDB, turn failures into
 * WebCenterRemoteException tags, and release connections in a finally block. Writes switch off
 * autocommit and commit or roll back by hand. After an update or a delete, the affected projects
 * are found with a criteria filter and reindexed in a second context, where errors are only
 * logged.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.util.CollectionUtils;
import com.dorviza.webcenter.ejb.util.UserIdUtils;
import com.dorviza.webcenter.ejb.util.auth.WCRAdmin;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.exceptions.SQLForeignKeyException;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.search12.IndexModifierBean;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.LocationView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.IdGenerator;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
import com.valvonex.wc.ejb.InUseException;
import com.valvonex.wc.ejb.InvalidIdentityRemoteException;
import com.valvonex.wc.ejb.WebCenterRemoteException;

import java.security.InvalidParameterException;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import jakarta.annotation.PostConstruct;
import jakarta.ejb.CreateException;
import jakarta.ejb.EJB;
import jakarta.ejb.EJBException;
import jakarta.ejb.LocalBean;
import jakarta.ejb.Remote;
import jakarta.ejb.Stateless;
import jakarta.ejb.TransactionManagement;
import jakarta.ejb.TransactionManagementType;

/**
 * Bean-managed transactions mean the container neither begins nor commits anything here, so each
 * write method manages autocommit, commit and rollback on its own connection.
 */
@Stateless(mappedName="webcenter/ejb/LocationTM")
@LocalBean
@Remote(LocationTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class LocationTMBean implements LocationTM
{
	/**
	 * Holds the current context and connection for a call; every setupWebCenterContext must be
	 * paired with releaseConnections, which is why each path below releases in a catch or finally.
	 */
	protected EjbSetup _setupUtil = new EjbSetup();
	/**
	 * Receives the active context on each call rather than holding a connection of its own.
	 */
	protected LocationDB _locationDB = new LocationDB();
	private static final Logger _logger = LogMgr.getLogger(LocationTMBean.class);

	/**
	 * Used only after the database work is committed and released, to refresh the search index for
	 * projects tied to a changed location.
	 */
	@EJB
	private IndexModifierBean indexModifier;

	public LocationTMBean()
	{
	}

	/**
	 * A setup failure is printed and fails bean creation.
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException
	{
		try
		{
			_setupUtil.setupEnvironment();
		}
		catch (Exception ex)
		{
			System.out.println("While creating Bean " + ex.getMessage());
			// EJBException is unchecked, so any setup failure escapes the lifecycle callback
			// regardless of its original type.
			throw new EJBException(ex);
		}
	}

	@Override
	public Location save(String userIdentity, Location location)
			throws WebCenterRemoteException
	{
		// Only null or empty identities are rejected here; whether the identity is allowed to act
		// is checked by validateUser below.
		if (null == userIdentity || 0 == userIdentity.length())
		{
			final String MSG = "Invalid User Identity parameter";
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, MSG);
		}

		try
		{
			// A connection failure releases whatever was partly opened before the exception
			// leaves, because no later finally block covers this step.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try
		{
			// Both branches pass 3 as the first level; the second is 3 when the location already
			// exists and 2 when it is new.
			if (location.isLoaded())
				_setupUtil.validateUser(userIdentity,
						   (short) 3,
						   (short) 3);
			else
				_setupUtil.validateUser(userIdentity,
						   (short) 3,
						   (short) 2);
		} catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}
		
		// Set only on the update path, so a newly inserted location triggers no project
		// reindexing.
		boolean updateIndex = false;
		boolean doRollback = false;
		try
		{
			// Stays empty for an update; for a new location an ID is drawn for the current site
			// before autocommit is switched off.
			String id = "";
			if (!location.isLoaded())
			{
				id = _setupUtil.getWebCenterContext().getIdGenerator()
						.getNextLocationID(
								_setupUtil.getWebCenterContext().getSiteID());
			}
			// With autocommit off, the update or insert and the commit form one unit that the
			// finally block can roll back.
			_setupUtil.getWebCenterContext().getConnection()
					.setAutoCommit(false);
			if (location.isLoaded())
			{
				updateIndex = true;
				_locationDB.update(_setupUtil.getWebCenterContext(), location);
			}
			else
				_locationDB.insert(_setupUtil.getWebCenterContext(), id,
						location);

			_setupUtil.getWebCenterContext().getConnection().commit();
			// This marks the object as saved once the commit has run.
			location.successfulUpdate();
		} catch (IllegalArgumentException ex)
		{
			// Each catch sets the flag and rethrows, so the finally block rolls back before the
			// wrapped exception reaches the caller.
			doRollback = true;			
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex)
		{
			doRollback = true;
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}  finally {
			// A failed rollback is only logged so that the original wrapped exception still
			// propagates; connections are released on success and failure alike.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					_logger.log(Level.SEVERE, "LocationTMBean:save", ex);
				}
			}
			_setupUtil.releaseConnections();
		}

		try
		{
			// Reindexing opens a fresh context because the first one was released above; any error
			// here is logged and swallowed, so save still returns the location.
			if ( updateIndex ) {
				_setupUtil.setupWebCenterContext();	           
				java.util.Vector<Criteria> filterList = new java.util.Vector<Criteria>();
				// Selects projects whose category 10, field 6 value equals this location's object
				// ID, the same filter markAsDeleted uses.
				Criteria criteria = new Criteria();
				criteria.setCategory(10);
				criteria.setField(6);
				criteria.setFromValue(location.getObjectID());
				filterList.addElement(criteria);
				ProjectMgrDB	lProjectMgrDB = new ProjectMgrDB();
				Vector<Project> lProjects = new Vector<Project>();
				lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lProjects, filterList);
				for ( int i=0; i<lProjects.size(); i++) {
					// Each matching project is reindexed separately; if one call throws, the
					// remaining projects are skipped but the save still succeeds.
					indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(i).getObjectID(), false, false);
				}
			}
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "LocationTMBean:save", e);
		} finally {
			// Release only when this block opened a context, which is exactly when updateIndex is
			// true, including when that setup itself threw.
			if ( updateIndex )
				_setupUtil.releaseConnections();
		}

		// Returns the same instance the caller passed in, after successfulUpdate has marked it.
		return location;
	}

	@Override
	public Location findById(String userIdentity, String locationId)
			throws WebCenterRemoteException
	{
		// Only the identity format is checked here; findByIdLocal itself performs no identity
		// check.
		UserIdUtils.userIdCheck(userIdentity);
		return findByIdLocal(locationId);
	}

	@Override
	public Location findByIdLocal(String locationId)
			throws WebCenterRemoteException
	{

	    // Starts empty and is filled by load; isLoaded afterwards tells whether a row was found.
	    Location location = new Location();
		try
		{
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		} catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		try
		{
			_locationDB.load(_setupUtil.getWebCenterContext(), locationId, location);
		} catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG,
					"UNKNOWNSQLEXCEPTION_TAG", ex);
		} catch (Exception ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally
		{
			_setupUtil.releaseConnections();
		}

		// An unknown ID yields null rather than an exception.
		if (location.isLoaded())
			return location;
		else
			return null;
	}

	@Override
	public Location findByNameAndCompany(String userIdentity, String name, String companyId) throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		// Same lookup pattern as findByIdLocal, but matching on name and company; no match returns
		// null.
		Location location = new Location();
		try
		{
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try
		{
			_locationDB.findLocationByNameAndCompany(_setupUtil.getWebCenterContext(), name, companyId, location);
		} catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally
		{
			_setupUtil.releaseConnections();
		}

		if (location.isLoaded())
			return location;
		else
			return null;
	}

	@Override
	public void markAsDeleted(String userIdentity, String locationId)
			throws WebCenterRemoteException
	{

		if (null == userIdentity || 0 == userIdentity.length())
		{
			final String MSG = "Invalid User Identity parameter";
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, MSG);
		}

		try
		{
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try
		{
				// Deletion uses 4 as the second level, distinct from the values save passes.
				_setupUtil.validateUser(userIdentity,
					   (short) 3,
					   (short) 4);
		} catch (WebCenterRemoteException ex)
		{
			_setupUtil.releaseConnections();
			throw ex;
		}

		// Declared outside the try so the project list read before the delete is still available
		// for reindexing after the commit.
		Vector<Project>	lProjects = new Vector<Project>();
		boolean doRollback = false;
		try
		{
			_setupUtil.getWebCenterContext().getConnection()
					.setAutoCommit(false);
			Vector<Criteria> filterList = new Vector<Criteria>();
			Criteria criteria = new Criteria();
			criteria.setCategory(10);
			criteria.setField(6);
			criteria.setFromValue(locationId);
			filterList.addElement(criteria);
			ProjectMgrDB	lProjectMgrDB = new ProjectMgrDB();
			// Projects are read before the location is marked, inside the same transaction, so the
			// list reflects associations present before the change.
			lProjectMgrDB.loadList(_setupUtil.getWebCenterContext(), lProjects, filterList);
			_locationDB.markAsDeleted(_setupUtil.getWebCenterContext(), locationId);
			_setupUtil.getWebCenterContext().getConnection().commit();
		} catch (IllegalArgumentException ex)
		{
			doRollback = true;			
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLForeignKeyException ex)
		{
			doRollback = true;
			_logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
			// A foreign-key failure surfaces as InUseException with LOCATIONINUSE_TAG, letting
			// callers distinguish a location still referenced from other SQL errors.
			throw new InUseException("LOCATIONINUSE_TAG",
					ex.getMessage());
		} catch (SQLException ex)
		{
			doRollback = true;
			_logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex)
		{
			doRollback = true;
			_logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally
		{
			// A rollback failure is logged only, so the exception raised by the catch above still
			// propagates.
			if (doRollback) {
				try {
					_setupUtil.getWebCenterContext().getConnection().rollback();
				} catch (Exception ex) {
					_logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", ex);
				}
			}
			_setupUtil.releaseConnections();
		}

		try
		{
			// Reindexing runs in a new context after the commit; failures are logged and do not
			// undo the completed delete.
			_setupUtil.setupWebCenterContext();	           
			for ( int i=0; i<lProjects.size(); i++) {
				indexModifier.updateProject(_setupUtil.getWebCenterContext(), lProjects.elementAt(i).getObjectID(), false, false);
			}
		} catch (Exception e) {
			_logger.log(Level.SEVERE, "LocationTMBean:markAsDeleted", e);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	@Override
	public LocationView loadLocationView(String userIdentity, String locationId)
			throws WebCenterRemoteException
	{
		UserIdUtils.userIdCheck(userIdentity);
		LocationView locView = new LocationView();
		// The boolean from loadLocationView, not the view's contents, decides between returning
		// the view and returning null.
		boolean retval = false;
		try
		{
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try
		{
			retval = _locationDB.loadLocationView(
					_setupUtil.getWebCenterContext(), locationId, locView);
		} catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex)
		{
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally
		{
			_setupUtil.releaseConnections();
		}

		if (retval)
			return locView;
		else
			return null;
	}


	@Override
	public Vector<User> getAssociatedUsersList(String userIdentity,
			String locationId, Vector<Criteria> filterList, boolean activeOnly)
			throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			final String MSG = "Invalid User Identity parameter";
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, MSG);
		}

		// Starts with capacity 5 and grows by 5 at a time.
		Vector<User> userList = new Vector<User>(5,
				5);

		try
		{
			_setupUtil.setupWebCenterContext();
			// Setup and project-manager validation share one try; a SQL failure here is tagged
			// UNKNOWNSQLEXCEPTION_TAG rather than CONNECTIONFAILURE_TAG.
			_setupUtil.validateProjectMgr(userIdentity);
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}

		boolean retval;
		try
		{
			// Wrapping and logging happen in the local variant; this wrapper only guarantees
			// release and requests unordered results.
			retval = getAssociatedUsersListLocal(
					_setupUtil.getWebCenterContext(), locationId, userList,
					filterList, activeOnly, false);
		} finally
		{
			_setupUtil.releaseConnections();
		}

		if (retval)
			return userList;
		else
			return null;
	}

	/**
	 * Uses the caller's context and neither opens nor releases connections, so the caller owns the
	 * connection's lifetime; results are appended to userList in place.
	 */
	@Override
	public boolean getAssociatedUsersListLocal(AppContext ctx,
			String locationID, List<User> userList,
			Vector<Criteria> filterList, boolean activeOnly, boolean shouldOrder)
			throws WebCenterRemoteException
	{
		boolean retval = false;
		try
		{
			retval = _locationDB.getAssociatedUsersList(ctx, locationID,
					userList, filterList, activeOnly, shouldOrder);
		} catch (IllegalArgumentException ex)
		{
			_logger.log(Level.SEVERE, "LocationTMBean:getAssociatedUsersListLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (SQLException ex)
		{
			_logger.log(Level.SEVERE, "LocationTMBean:getAssociatedUsersListLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (Exception ex)
		{
			_logger.log(Level.SEVERE, "LocationTMBean:getAssociatedUsersListLocal", ex);
			throw new WebCenterRemoteException(
					GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		}
		return retval;
	}

	@Override
	public Vector<Location> getLocationListModifiedSince(String userIdentity,
			long modifiedSince) throws WebCenterRemoteException
	{
		if (null == userIdentity || 0 == userIdentity.length())
		{
			final String MSG = "Invalid User Identity parameter";
			throw new WebCenterRemoteException(
					GeneralErrorTags.INVALIDPARAMETER_TAG, MSG);
		}
		
		// Starts empty, so a non-admin who is not a manager and has no visibility rows receives an
		// empty list.
		Vector<Location> visibleLocationList = new Vector<Location>();
		boolean retval = false;

		try
		{
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex)
		{
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(
					GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}
		try
		{
			Vector<Location> locationList = new Vector<Location>();
			// The boolean from this query decides the final null return, whatever the visibility
			// filtering leaves.
			retval = _locationDB.getLocationListModifiedSince(
					_setupUtil.getWebCenterContext(), locationList,
					modifiedSince);   

			// Admins see all locations; a manager without location visibility entries sees all locations too
			AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
			// The exception thrown here is inside the try, so the catch blocks below wrap it
			// before it reaches the caller.
			if (aco == null)
			{
				InvalidIdentityRemoteException e = new InvalidIdentityRemoteException("Identity tag not valid");
				_logger.log(Level.SEVERE, "LocationTMBean:getLocationListModifiedSince", e);
				throw e;
			}
			if (! aco.isAdmin()) {
				MgrCompanyVisDB compVisDB = new MgrCompanyVisDB();
				Vector<MgrCompanyVis> locList = new Vector<MgrCompanyVis>();
				compVisDB.loadByUserID(_setupUtil.getWebCenterContext(), aco.getUserId(), locList, null);
				// When rows exist, only listed locations pass; for example, rows for L1 and L3
				// against modified locations L1, L2 and L3 yield L1 and L3.
				if (locList.size() > 0 ) {
					// just return the locations the manager has access to
					Vector<String> locIDs = new Vector<String>();
					for (int i = 0; i < locList.size(); i++) {
						MgrCompanyVis compVis = locList.elementAt(i);
						locIDs.addElement(compVis.getLocationID());
					}
					for (int i = 0; i < locationList.size(); i++) {
						Location location = locationList.elementAt(i); 
						String locID = location.getObjectID();
						// Vector.contains is a linear scan, so this filter costs the product of
						// the two list sizes.
						if (locIDs.contains(locID)) 
							visibleLocationList.add(location); 
					} 
				} else {
					// A non-admin with no visibility rows sees everything only if authenticate
					// reports a manager.
					if (aco.isMgr() ) {
						visibleLocationList = locationList;
					}
				}
			} else {
				// Admins receive the database list itself, not a copy.
				visibleLocationList = locationList;
			}
		}  
		catch (IllegalArgumentException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} 
		catch (SQLException ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} 
		catch (Exception ex)
		{
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} 
		finally
		{
			_setupUtil.releaseConnections();
		}

		if (retval)
			return visibleLocationList;
		else
			return null;
	}


	@Override
	@WCRAdmin
	public void mergeLocations(String userIdentity, final String targetLocationID, final List<String> sourceLocationIDs)
    		throws WebCenterRemoteException {
    	try
        {
    		// These checks run before setup and throw a runtime InvalidParameterException that
    		// neither catch below handles, so it reaches the caller unwrapped, though the finally
    		// block still runs.
    		if (!CollectionUtils.checkForValue(sourceLocationIDs)) {
    			throw new InvalidParameterException("The sourceLocationIDs list cannot be empty");
    		}
    		
    		if (!IdGenerator.isIDFormat(targetLocationID)) {
    			throw new InvalidParameterException("The targetLocationID is not a valid ID");
    		}
    		
            _setupUtil.setupWebCenterContext();
            final AppContext ctx = _setupUtil.getWebCenterContext();
            
            // The merge callback runs through TransactionUtil on the context's connection, so all
            // source merges go through one call.
            TransactionUtil.withTransaction(_logger, ctx.getConnection(), new WTCode<Void>() {
            	@Override
            	public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
            		try {
	            		// Source IDs that fail isIDFormat or equal the target are skipped
	            		// silently; for example, sources A, the target, and one malformed ID merge
	            		// only A.
	            		for (String sourceLocationID: sourceLocationIDs) {
	            			if (IdGenerator.isIDFormat(sourceLocationID)
	            					&& !Objects.equals(sourceLocationID, targetLocationID)) {
	            				_locationDB.mergeLocations(ctx, sourceLocationID, targetLocationID);
	            			}
	            		}
	            		
	            		return null;
	            	} 
	            	catch (SQLException e) { 
	            		throw e; 
	            	}
	            	catch (WebCenterRemoteException e) { 
	            		throw e; 
	            	}
	            	catch (Exception e) { 
	            		_logger.log(Level.SEVERE, "LocationTMBean:mergeLocations", e);
	            		throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, e);
	            	}
            	}	            	
            });
        } catch (SQLException e) {
			// SQL failures from setup or the transaction are logged and tagged; remote exceptions
			// are logged again and rethrown as they are.
			_logger.log(Level.SEVERE, "LocationTMBean:mergeLocations", e);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, e);
        } catch (WebCenterRemoteException e) {
			_logger.log(Level.SEVERE, "LocationTMBean:mergeLocations", e);
			throw e;
        } finally
        {
            _setupUtil.releaseConnections();
        }
    }

}

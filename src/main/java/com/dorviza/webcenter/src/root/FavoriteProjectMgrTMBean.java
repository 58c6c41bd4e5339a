/*
 * Stateless bean with bean-managed transactions that adds and removes a user's favorite projects,
 * pages through favorite project views with per-project permissions attached, and counts
 * favorites. Each of the four API methods rejects a null or empty user identity, sets up the
 * shared context through _setupUtil, delegates to FavoriteMgrDB, and releases connections in a
 * finally block. Writes run inside a WTCode callback passed to TransactionUtil.withTransaction.
 * Project validation and permission lookups are queued on a FetchHandler and then run in a single
 * loadAllAndGet call.
 */
package com.dorviza.webcenter.src.root;

import com.dorviza.webcenter.src.accesscontrol.AccessControlMgr;
import com.dorviza.webcenter.ejb.util.sql.TransactionUtil;
import com.dorviza.webcenter.ejb.util.sql.WTCode;
import com.dorviza.webcenter.log.LogMgr;
import com.dorviza.webcenter.src.filter.Criteria;
import com.dorviza.webcenter.src.root.view.ProjectView;
import com.dorviza.webcenter.src.util.AppContext;
import com.dorviza.webcenter.src.util.EjbSetup;
import com.dorviza.webcenter.src.util.bulkloading.FetchHandler;
import com.dorviza.webcenter.src.util.bulkloading.FetchResult;
import com.dorviza.webcenter.src.util.bulkloading.FetchSideEffectOrder;
import com.dorviza.webcenter.src.util.bulkloading.interfaces.FetchConsumer;
import com.dorviza.webcenter.src.util.sql.SubTransaction;
import com.valvonex.wc.ejb.GeneralErrorTags;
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

/**
 * This is the stateless bean which implements the WEBCENTER-API for favorite project objects
 * 
 */
@Stateless(mappedName="webcenter/ejb/FavoriteProjectMgrTM")
@LocalBean @Remote(FavoriteProjectMgrTM.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class FavoriteProjectMgrTMBean implements FavoriteProjectMgrTM {

	/**
	 * Shared by all instances and used for every severe-level error log in this bean.
	 */
	private final static Logger _logger = LogMgr.getLogger(FavoriteProjectMgrTMBean.class);
	/**
	 * Holds the per-call context and connections: setupWebCenterContext must run before
	 * getWebCenterContext, and releaseConnections must follow on every path.
	 */
	protected EjbSetup _setupUtil = new  EjbSetup();
	/**
	 * Data access object for the favorite rows; each method passes it the current context and the
	 * authenticated user id.
	 */
	protected FavoriteMgrDB _favProjectMgrDB = new FavoriteMgrDB();

	/**
	 * Sets up the environment after the bean has been created
	 */
	@PostConstruct
	public void ejbCreate() throws CreateException {
		try {
			// Runs once after construction; any failure is wrapped in an EJBException, so the bean
			// never starts with an unprepared environment.
			_setupUtil.setupEnvironment();
		} catch (Exception ex) {
			System.out.println("While creating Bean " + ex);
			throw new EJBException(ex);
		}
	}

	/**
	 * Adds the projects whose IDs are passed into this method to the favorites of the user
	 */
	@Override
	public void addProjectsToFavorites(final String userIdentity, final Vector<String> projectIdList) throws WebCenterRemoteException {

		// Checked before any context is set up, so this early throw needs no connection release.
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.log(Level.SEVERE, "Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		try {
			// Must come first, because both project validation and getWebCenterContext below
			// depend on the context it creates.
			_setupUtil.setupWebCenterContext();

			// Validation checks for all projects are queued on fhEarly, and their errors are
			// collected in fetchResultEarly, so that every project is checked before the
			// transaction starts.
			FetchHandler fhEarly = new FetchHandler();
			FetchResult<Void> fetchResultEarly = FetchResult.nop();
			// A null list throws a NullPointerException here, which the outer catch-all turns into
			// UNKNOWN_EXCEPTION; an empty list queues nothing and still reaches the DB call.
			for (int i=0; i<projectIdList.size(); i++) {
				String objectId = projectIdList.elementAt(i);
				_setupUtil.validateProject(fhEarly, userIdentity, objectId, (short) 1)
					.errorsBubbleTo(fetchResultEarly);
			}
			// Execute authorization tasks early
			fhEarly.loadAllAndGet(fetchResultEarly);

			final AppContext ctx = _setupUtil.getWebCenterContext();
			// The insert runs in the callback on the context's connection, so it shares that
			// connection with the setup done above.
			TransactionUtil.withTransaction(_logger, ctx.getConnection(),
				new WTCode<Void>() {
					@Override
					public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
						try {
							// Maps the identity to an access object whose user id keys the
							// favorite rows.
							AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

							_favProjectMgrDB.addProjectsToFavorites(ctx, aco.getUserId(), projectIdList);
							return null;
						} catch(IllegalArgumentException ex) {
							throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
						} catch (SQLException ex) {
							throw ex;
						} catch (WebCenterRemoteException ex) {
							throw ex;
						} catch(Exception ex) {
							_logger.log(Level.SEVERE, "ProjectMgrTMBean:addProjectToFavorites", ex);
							throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
						}
					}
				});
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "FavoriteProjectMgrTMBean:addProjectsToFavorites", ex);
			throw ex;
		} catch (SQLException ex) {
			_logger.log(Level.SEVERE, "FavoriteProjectMgrTMBean:addProjectsToFavorites", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch(Exception ex) {
			_logger.log(Level.SEVERE, "FavoriteProjectMgrTMBean:addProjectsToFavorites", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			// Runs after success and after every failure inside the outer try.
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * This method will remove the given projects from the favorites of the user
	 */
	@Override
	public void remProjectsFromFavorites(final String userIdentity,final Vector<String> projectIdList) throws WebCenterRemoteException {
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}

		try {
			// Unlike the add path, no per-project validation runs first; only the authentication
			// inside the callback gates the removal.
			_setupUtil.setupWebCenterContext();

			final AppContext ctx = _setupUtil.getWebCenterContext();
			TransactionUtil.withTransaction(_logger, ctx.getConnection(),
					new WTCode<Void>() {
						@Override
						public Void exec(SubTransaction t) throws SQLException, WebCenterRemoteException {
							try {
								AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);

								_favProjectMgrDB.removeProjectsFromFavorites(ctx, aco.getUserId(), projectIdList);
								return null;
							} catch(IllegalArgumentException ex) {
								// This path, unlike the add path, logs the
								// IllegalArgumentException before wrapping it.
								_logger.log(Level.SEVERE, "ProjectMgrTMBean:remProjectsFromFavorites", ex);
								throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
							} catch (SQLException ex) {
								throw ex;
							} catch (WebCenterRemoteException ex) {
								throw ex;
							} catch(Exception ex) {
								_logger.log(Level.SEVERE, "ProjectMgrTMBean:remProjectsFromFavorites", ex);
								throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
							}
						}
					});
		} catch(SQLException ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:remProjectsFromFavorites", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:remProjectsFromFavorites", ex);
			throw ex;
		} catch(Exception ex) {
			_logger.log(Level.SEVERE, "ProjectMgrTMBean:remProjectsFromFavorites", ex);
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
	}

	/**
	 * Return a list of project views by the criteria set and the user identity passed into
	 * this method
	 */
	@Override
	public Vector<ProjectView> loadFavoriteViewListByPage(final String userIdentity,Vector<Criteria> filterList,
			int pageNumber,int pageSize,int projectSorting) throws WebCenterRemoteException {
		
		// Authentication runs before the identity check, so a bad identity reaches authenticate
		// first.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if(null == userIdentity || 0 == userIdentity.length()) {
			_logger.severe("Invalid User Identity parameter");
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG,"Invalid User Identity parameter");
		}

		Vector<ProjectView> list = new Vector<ProjectView> ();
		// Holds the DB call's success flag, which decides at the end between returning the list
		// and returning null.
		boolean retval = false;
		// Connections are released inside these catches because the later try, with its finally,
		// has not been entered yet.
		try {
			_setupUtil.setupWebCenterContext();
			_setupUtil.validateUserDetails(userIdentity, aco.getUserId());
		} catch (RuntimeException ex) {
			_setupUtil.releaseConnections();
			throw ex;
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			// Fills list in place; whether archived projects are hidden is looked up from the
			// profile default for admin or non-admin callers.
			retval = _favProjectMgrDB.loadFavoriteViewListByPage(_setupUtil.getWebCenterContext(), aco.getUserId(), list, filterList, pageNumber, pageSize, projectSorting,
					ProfileDefaultDB.areArchivedProjectsHidden(aco.isAdmin()));
			
			FetchHandler fh = new FetchHandler();
			FetchResult<Void> fetchResult = FetchResult.nop();
			// Gives out one InOrder slot per list element in list order, so permission assignments
			// are applied in element order even though the fetches resolve as a batch.
			final FetchSideEffectOrder loopOrder = new FetchSideEffectOrder();
			if (list != null && list.size() > 0) {
				for (int i=0; i<list.size(); i++) {
					final ProjectView elem = list.elementAt(i);
					final FetchSideEffectOrder.InOrder inOrder = loopOrder.next();
					_setupUtil.getProjectPermission(fh, aco, elem.getProject().getObjectID())
					.errorsBubbleTo(fetchResult)
					.consume(new FetchConsumer<Permission>() {
						@Override
						public void withResult(final Permission perm) throws Exception {
							// A null permission leaves the view without one; markUsed is called
							// either way, so every slot taken from loopOrder gets marked.
							if (perm != null) {
								inOrder.use(new FetchSideEffectOrder.Action() {
									public void execute() {
										elem.setProjectPermission(perm);
									}
								}, fetchResult);
							}
							inOrder.markUsed();
						}
					});
				}
			}
			// Runs every queued permission fetch; the consumers above run during this call, not
			// while the loop is building the queue.
			fh.loadAllAndGet(fetchResult);
			
		}catch(IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch(Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}
		// A false flag from the DB call yields null rather than the collected list.
		if (retval)
			return list;
		else
			return null;
	}

	/**
	 * Get the total number of favorite projects based on the given criteria
	 */
	@Override
	public long getTotalFavoriteProjects(final String userIdentity, Vector<Criteria> filterList)
			throws WebCenterRemoteException {
		
		// As in the paged load, authentication comes before the identity check.
		AccessControlObject aco = AccessControlMgr.getInstance().authenticate(userIdentity);
		if(null == userIdentity || 0 == userIdentity.length()) {
			throw new WebCenterRemoteException(GeneralErrorTags.INVALIDPARAMETER_TAG, "Invalid User Identity parameter");
		}

		// Stays 0 if the DB call throws, but every such path then throws, so 0 is returned only
		// when the DB reports it.
		long total = 0;
		try {
			// Only SQLException is caught here and mapped to CONNECTIONFAILURE_TAG, with an
			// immediate release.
			_setupUtil.setupWebCenterContext();
		} catch (SQLException ex) {
			_setupUtil.releaseConnections();
			throw new WebCenterRemoteException(GeneralErrorTags.CONNECTIONFAILURE_TAG, ex);
		}

		try {
			// Applies the same archived-project rule as the paged load, so that the count matches
			// the pages.
			total = _favProjectMgrDB.getTotalFavoriteProjects(_setupUtil.getWebCenterContext(), aco.getUserId(), filterList,
					ProfileDefaultDB.areArchivedProjectsHidden(aco.isAdmin()));
		} catch (IllegalArgumentException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.ILLEGALARGUMENTEXCEPTION_TAG, ex);
		} catch (WebCenterRemoteException ex) {
			throw ex;
		} catch (SQLException ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWNSQLEXCEPTION_TAG, ex);
		} catch(Exception ex) {
			throw new WebCenterRemoteException(GeneralErrorTags.UNKNOWN_EXCEPTION, ex);
		} finally {
			_setupUtil.releaseConnections();
		}

		// Reached only after the finally block has released the connections.
		return total;
	}
}
